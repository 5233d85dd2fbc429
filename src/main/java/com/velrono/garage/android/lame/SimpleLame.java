package com.velrono.garage.android.lame;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.GetAudio;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Parse;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * LAME MP3编码（一次一个编码器）：init、encode/encodeByte、flush、close。
 * 原为本地LAME库的包装，编码现交给纯Java的jump3r；PCM为16位，返回写入mp3buf的字节数，负数为出错。
 */
public class SimpleLame {
	private static final int QUALITY = 7;

	private static Lame sLame = null;
	private static LameGlobalFlags sFlags = null;

	/**
	 * @param inSamplerate 输入采样率
	 * @param outChannel 声道数
	 * @param outSamplerate 输出采样率
	 * @param outBitrate 码率(kbps)
	 */
	public static synchronized void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate) {
		Lame lame = new Lame();
		GetAudio gaud = new GetAudio();
		GainAnalysis ga = new GainAnalysis();
		BitStream bs = new BitStream();
		Presets p = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		VBRTag vbr = new VBRTag();
		Version ver = new Version();
		ID3Tag id3 = new ID3Tag();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		Parse parse = new Parse();
		MPGLib mpg = new MPGLib();
		Interface intf = new Interface();
		Common common = new Common();

		lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
		bs.setModules(ga, mpg, ver, vbr);
		id3.setModules(bs, ver);
		p.setModules(lame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, lame.enc.psy);
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(lame, bs, ver);
		gaud.setModules(parse, mpg);
		parse.setModules(ver, id3, p);
		mpg.setModules(intf, common);
		intf.setModules(vbr, common);

		LameGlobalFlags gfp = lame.lame_init();
		gfp.num_channels = outChannel;
		gfp.in_samplerate = inSamplerate;
		gfp.out_samplerate = outSamplerate;
		gfp.mode = outChannel == 1 ? MPEGMode.MONO : MPEGMode.JOINT_STEREO;
		gfp.brate = outBitrate;
		gfp.quality = QUALITY;
		id3.id3tag_init(gfp);
		gfp.write_id3tag_automatic = false;
		lame.lame_init_params(gfp);

		sLame = lame;
		sFlags = gfp;
	}

	/**
	 * 编码16位PCM。
	 * @param bufferLeft 左声道（单声道时为全部）
	 * @param bufferRight 右声道
	 * @param samples 每个声道的采样数
	 * @param mp3buf 输出
	 */
	public static synchronized int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
		if (sLame == null) {
			return -1;
		}
		int[] left = new int[samples];
		int[] right = new int[samples];
		for (int i = 0; i < samples; i++) {
			left[i] = bufferLeft[i] << 16;
			right[i] = bufferRight[i] << 16;
		}
		return sLame.lame_encode_buffer_int(sFlags, left, right, samples, mp3buf, 0, mp3buf.length);
	}

	/**
	 * 编码16位小端PCM字节。
	 * @param size 每个声道的字节数
	 */
	public static synchronized int encodeByte(byte[] bufferLeft, byte[] bufferRight, int size, byte[] mp3buf) {
		if (sLame == null) {
			return -1;
		}
		int samples = size / 2;
		int[] left = new int[samples];
		int[] right = new int[samples];
		for (int i = 0; i < samples; i++) {
			left[i] = ((bufferLeft[2 * i + 1] & 0xff) << 24) | ((bufferLeft[2 * i] & 0xff) << 16);
			right[i] = ((bufferRight[2 * i + 1] & 0xff) << 24) | ((bufferRight[2 * i] & 0xff) << 16);
		}
		return sLame.lame_encode_buffer_int(sFlags, left, right, samples, mp3buf, 0, mp3buf.length);
	}

	/** 输出编码器中剩下的数据 */
	public static synchronized int flush(byte[] mp3buf) {
		if (sLame == null) {
			return -1;
		}
		return sLame.lame_encode_flush(sFlags, mp3buf, 0, mp3buf.length);
	}

	public static synchronized void close() {
		if (sLame != null) {
			sLame.lame_close(sFlags);
			sLame = null;
			sFlags = null;
		}
	}
}
