/*
 * Tracks the media streams of a class session and carries their control messages and frame data
 * over the meeting connection. Outgoing streams are registered by action through sendOpenStream.
 * They get their server stream id later from the chat.on_gs or chat.on_os replies that Execute
 * handles, and are then fed by the send methods, which look up that id and split frames into
 * headed packets. Incoming control messages are also passed to an optional receive sink, while two
 * id sets record received open and close notices so matching notices are not sent again. A nested
 * worker service rate-limits captured frames into a one-slot queue that its own thread encodes,
 * taking pixel buffers from a small static pool.
 */
package com.iflytek.mcv.app.view.media;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.websocket.param.Param;
import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.data.controller.ProxyDirector;
import com.iflytek.mcv.net.MediaReceiverSink;
import com.iflytek.mcv.net.BaseMeetConnHandler;
import com.iflytek.mcv.net.BaseMircoConnHandler;
import com.iflytek.mcv.pdu.IMsgExecuter;
import com.iflytek.online.net.WebsocketControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MediaProvider
 * @Description: 流控制，音视频流的创建，也包括实时截屏以及本地摄像
 */
public class MediaProvider implements IMsgExecuter {

    /**
     * Stream action keys. getStreamName prefixes an action with the class id, so class "c1" with
     * "desktop" gives "c1.desktop".
     */
    public static final String AUDIO_VIDEO_TAG = "audio/video";
    public static final String DESKTOP_TAG = "desktop";
    public static final String VIDEO_TAG = "video";
    public static final String AUDIO_TAG = "audio";
    public static final String REMOTE_PC_DESKTOP_TAG = "remote_desktop_pc";
    /**
     * The only action getVideoTag treats specially: it lowers the tag when the media is neither
     * x264 nor h264.
     */
    public static final String ACTION_SCREEN_SHOT = "remote_desktop_and";
    /**
     * Media type names stored in the "m" field of a stream's JSON. Within this class only X264 and
     * H264 are compared, by getVideoTag.
     */
    public static final String MJPEG = "mjpg";
    public static final String SMART = "smart";
    public static final String DSKS = "dsks";
    public static final String X264 = "x264";
    public static final String H264 = "h264";
    /**
     * Threshold used by clearDirty, which removes queued frames while their count is at least this
     * value. With 1 the queue is emptied.
     */
    public static final int MAX_CACHE_SIZE = 1;
    /**
     * Largest body chunk that sendAllVideoData puts in one packet, 131072 bytes, and also the size
     * of its reused send buffer.
     */
    public static final int PACKET_SIZE = 128 * 1024;/* 128K */

    /**
     * @ClassName: MediaInfos
     * @Description: 流字典
     */
    public class MediaInfos {
        /**
         * Two indexes over the same MediaInfo objects: by action here, by server stream id below.
         * Only setStreamId fills the id index, so an entry added through put can be found by
         * stream id only after its id is set.
         */
        private Map<String, MediaInfo> mMedias = new HashMap<String, MediaInfo>(); // key:action
        private Map<String, MediaInfo> mIds = new HashMap<String, MediaInfo>(); // key:streamId

        /**
         * Checks the action index only, so a stream id passed here is not found.
         */
        public boolean containsKey(String action) {
            return mMedias.containsKey(action);
        }

        public void clear() {
            mMedias.clear();
            mIds.clear();
        }

        /**
         * 获取指定的媒体流信息
         *
         * @param @param  key
         * @param @return
         */
        public MediaInfo get(String key) {
            // The action lookup is tried first, so a key matching both an action and some stream
            // id resolves to the action's entry.
            MediaInfo info = mMedias.get(key);
            if (info == null) {
                info = mIds.get(key);
            }
            return info;
        }

        /**
         * 删除指定的流
         *
         * @param @param  key
         * @param @return
         */
        public MediaInfo remove(String key) {
            // Accepts either an action or a stream id, then removes the entry from both indexes
            // using its own Action and StreamId. The maps stay in step whichever key was given.
            MediaInfo info = mMedias.get(key);
            if (info == null) {
                info = mIds.get(key);
            }
            if (info != null) {
                mMedias.remove(info.Action);
                mIds.remove(info.StreamId);
            }
            return info;
        }

        /**
         * Adds to the action index only. The key should equal value's action, since remove later
         * deletes by info.Action.
         */
        public void put(String key, MediaInfo value) {
            mMedias.put(key, value);
        }

        /**
         * 设置流id
         *
         * @param @param key
         * @param @param streamId
         */
        public void setStreamId(String key, String streamId, String s) {
            // Does nothing for an unknown action. Otherwise it drops the old id mapping before
            // adding the new one, so a reassigned id leaves no stale entry: id "4" becoming "9"
            // removes "4" and then adds "9". An empty name keeps the previous StreamName.
            MediaInfo info = mMedias.get(key);
            if (info != null) {
                mIds.remove(info.getStreamId());
                info.StreamId = streamId;
                if (TextUtils.isEmpty(s) == false) {
                    info.StreamName = s;
                }

                mIds.put(streamId, info);
            }
        }

        /**
         * Returns a copy of the entries, so callers such as closeStreams can remove from the maps
         * while iterating.
         */
        public Collection<MediaInfo> values() {
            List<MediaInfo> lst = new ArrayList<MediaInfo>(mMedias.values());
            return lst;
        }
    }

    /**
     * @ClassName: MediaInfo
     * @Description: 信息
     */
    public class MediaInfo {
        /**
         * Empty until the server assigns an id through setStreamId. The send methods pass this id
         * to the connection.
         */
        private String StreamId = ""; // 流id
        private String StreamName = ""; // 流名字
        private String Action = ""; // 动作
        private String Media = ""; // 媒体类型
        /**
         * Setup JSON of the stream. For streams opened here it is the object built by
         * sendOpenStream; for remote streams it is the JSON from chat.on_gs.
         */
        private JSONObject Json = null; // 设置信息
        /**
         * Last frame size sent or announced. sendPieceVideoData compares each new frame against it
         * to detect a size change.
         */
        private int Width = 0; // 媒体的宽度
        private int Height = 0; // 媒体的高度
        /**
         * True for streams opened from this client through sendOpenStream, false for streams
         * learned from chat.on_gs.
         */
        private boolean isCreateStream = false; // 是否是自己创建的流
        /**
         * Set by notifyOpenStream once the open is confirmed and cleared by sendCloseStream.
         * isOpenStream and sendCloseStream read it.
         */
        private boolean OpenedStream = false; // 是否已开启

        private boolean isAudioStream = false; // 是否是音频流
        private boolean isVideoStream = false; // 是否是视频流

        /**
         * A new entry starts closed, with an empty stream id that arrives later through
         * MediaInfos.setStreamId.
         */
        public MediaInfo(String action, boolean isCreate) {
            this.Action = action;
            this.isCreateStream = isCreate;
        }

        /**
         * 获取视频标志
         *
         * @return
         */
        public byte getVideoTag() {
            // Starts from the fixed tag 0xB5 and subtracts 5 only for the screen-shot action with
            // a media other than x264 or h264. For example, "mjpg" on remote_desktop_and gives
            // 0xB0, while "h264" on the same action keeps 0xB5.
            byte tag = (byte) 0xB5;
            if (!Media.equals(MediaProvider.X264) && !Media.equals(MediaProvider.H264)) {
                if (Action.equals(MediaProvider.ACTION_SCREEN_SHOT)) {
                    tag = (byte) (tag - 0x05);
                }
            }
            return tag;
        }

        /**
         * 设置媒体样式
         *
         * @param media
         * @param info
         */
        public void setMedia(String media, JSONObject info) {
            // Stores the JSON object itself, so later changes to that object show up here.
            this.Media = media;
            this.Json = info;
        }

        /**
         * 流是否打开
         *
         * @return
         * @return boolean 返回类型
         */
        public boolean isOpen() {
            return OpenedStream;
        }

        /**
         * 开启流
         */
        public void open() {
            this.OpenedStream = true;
        }

        /**
         * 关闭流
         */
        public void close() {
            this.OpenedStream = false;
        }

        public String getStreamId() {
            return this.StreamId;
        }

        public void setAudio() {
            isAudioStream = true;
        }

        public void setVideo() {
            isVideoStream = true;
        }

        public boolean isAudio() {
            return isAudioStream;
        }

        public boolean isVideo() {
            return isVideoStream;
        }

        public boolean isCreateStream() {
            return isCreateStream;
        }

        public void setWidth(int width) {
            this.Width = width;
        }

        public int getWidth() {
            return this.Width;
        }

        public void setHeight(int height) {
            this.Height = height;
        }

        public int getHeight() {
            return this.Height;
        }

        public JSONObject getJson() {
            return this.Json;
        }
    }

    // 0:streamName,1:devid,2:clsid,3:uid,4:media stream json
    private MediaInfos mMedias = new MediaInfos(); // 收到的流信息
    /**
     * Stream ids taken from received open notices. executeOpenSteam skips announcing ids found
     * here, and isRestartService scans it for a higher id.
     */
    private Set<String> mNotifyOpenIds = new HashSet<String>(); // 收到通知的流id
    /**
     * Stream ids taken from received close notices. notifyClose does nothing for a stream whose id
     * is here.
     */
    private Set<String> mNotifyCloseIds = new HashSet<String>(); // 收到关闭通知的流id

    /**
     * Created lazily by createMideaEncoderService and returned on every later call.
     */
    private MideaEncoderService mMideaEncoderService = null; // 媒体编码服务

    /**
     * Action whose sendAllVideoData call last used mBuffer. sendCloseStream for that action drops
     * the buffer.
     */
    private String mBufferName = ""; // BufferName
    private byte[] mBuffer = null; // 发数据的临时缓存
    /**
     * Ten-byte header shared by every sendPieceVideoData call and rewritten in full each time.
     */
    private byte[] mPieceHead = new byte[10]; // 分包的包头

    /**
     * May stay null. Every handler checks it before forwarding, and the first getMediaReceiverSink
     * call sets it.
     */
    private IMediaReceive_Sink mReceive_Sink = null; // 收包的接收器

    /**
     * 清空流信息及通知列表
     *
     * @return void 返回类型
     */
    private void clear() {
        // Empties the notice sets and both stream indexes without sending anything to the server.
        mNotifyOpenIds.clear();
        mNotifyCloseIds.clear();
        this.mMedias.clear();
    }

    /**
     * 根据action取信息
     *
     * @param @param  action
     * @param @return
     * @return MediaInfo 返回类型
     */
    public MediaInfo getMediaInfo(String action) {
        // Accepts an action or a stream id, since MediaInfos.get tries both.
        return this.mMedias.get(action);
    }

    /**
     * 创建编码服务
     *
     * @return
     * @return MideaEncoderService 返回类型
     */
    public MideaEncoderService createMideaEncoderService() {
        // Returns the same service once created. Its worker thread does not start until
        // startService is called.
        if (mMideaEncoderService == null) {
            mMideaEncoderService = new MideaEncoderService();
        }
        return mMideaEncoderService;
    }

    /**
     * 方法描述：获取流名
     *
     * @param action
     * @return
     * @return String
     */
    public static String getStreamName(String action) {
        // Builds "classId.action" from the connection's current class id, so the name follows any
        // change of class id.
        return (new StringBuilder()).append(BaseMeetConnHandler.getInstance().getClsId()).append(".").append(action).toString();
    }

    /**
     * 是否保持激活状态
     *
     * @return
     * @return boolean 返回类型
     */
    public boolean aliveMirco() {
        // Reports only whether the meeting connection is alive, not the state of any stream.
        return BaseMeetConnHandler.getInstance().isAlive();
    }

    /**
     * 流是否打开
     *
     * @param action
     * @return
     * @return boolean
     */
    public boolean isOpenStream(String action) {
        // && binds tighter than ?:, so this reads (alive && known) ? open flag : false. An unknown
        // action or a dead connection gives false.
        return BaseMeetConnHandler.getInstance().isAlive() && mMedias.containsKey(action) ? mMedias.get(action).isOpen() : false;
    }

    /**
     * 通知关闭流
     *
     * @param @param action
     */
    public void notifyClose(String action) {
        // Skips unknown actions and streams whose close notice has already been received, so a
        // stream closed remotely is not announced again.
        if (mMedias.containsKey(action) && !mNotifyCloseIds.contains(mMedias.get(action).getStreamId())) {
            MediaInfo info = mMedias.get(action);
            // Role defaults to "all" and is taken from the "r" field of the stream's JSON when
            // that JSON is present.
            String role = "all";
            if (info.getJson() != null && info.getJson().optString("r") != null) {
                role = info.getJson().optString("r");
            }
            String name = getStreamName(action);
            String sid = info.getStreamId();
            BaseMeetConnHandler.getInstance().notifyCloseStream(name, sid, role);
        }
    }

    /**
     * 方法描述：关闭
     *
     * @param key void
     */
    public void close(String key) {
        // Sends a close for the stored stream id only when the key is known. Unlike
        // sendCloseStream, it ignores the open flag and always drops the entry; remove accepts an
        // action or a stream id and does nothing if the key is absent.
        if (mMedias.containsKey(key)) {
            BaseMeetConnHandler.getInstance().sendCloseStream(mMedias.get(key).getStreamId());
        }
        mMedias.remove(key);
    }

    /**
     * 发送分包的媒体视频数据
     *
     * @param action     动作
     * @param packet_id  帧号
     * @param body       数据体
     * @param body_len   数据体总长度
     * @param body_pos   本次数据体所处位置
     * @param len        本次数据体的长度
     * @param img_width  图片的宽度
     * @param img_height 图片的高度
     */
    public void sendPieceVideoData(String action, int packet_id, byte[] body, int body_pos, int len, int body_len, int img_width, int img_height) {
        // Frames for actions not registered through sendOpenStream or chat.on_gs are dropped
        // without notice.
        if (mMedias.containsKey(action)) {
            MediaInfo info = mMedias.get(action);

            // 屏幕横竖变化时，向老师端发送一次重置白板端消息
            if (info.Width != img_width || info.Height != img_height) {
                BaseMircoConnHandler.getInstance().sendSwitchtab("2", "wb", true);
                info.Width = img_width;
                info.Height = img_height;
            }

            // 这里发送一个包，帧号，这个包默认为负号，整包帧为0即可，后面分包号要加上图片的宽度；
            int tag = 0;
            // Header layout, 10 bytes: tag, 0, low byte of packet_id, body_len as 3 big-endian
            // bytes, then width and height as 2 bytes each. body_len 300000 (0x0493E0) gives 04 93
            // E0 and width 1280 gives 05 00. Values above 0xFFFFFF or 65535 lose their top bits.
            mPieceHead[tag++] = info.getVideoTag(); // 默认四个字节，只有一个字节，第一个字节是向量一，所以要把第二个字节默认为0，会被当作向量二
            // 当作向量一，第三个字节继续当作向量一，所以需要做个补位，补够四个字节的向量一；
            mPieceHead[tag++] = (byte) 0;
            // 整包的帧号ID
            mPieceHead[tag++] = (byte) packet_id;
            // 实际码流大小，最大支持 0xFF FFFF
            mPieceHead[tag++] = (byte) (body_len >> 16);
            mPieceHead[tag++] = (byte) (body_len >> 8);
            mPieceHead[tag++] = (byte) (body_len >> 0);

            mPieceHead[tag++] = (byte) (img_width >> 8);
            mPieceHead[tag++] = (byte) (img_width >> 0);

            mPieceHead[tag++] = (byte) (img_height >> 8);
            mPieceHead[tag++] = (byte) (img_height >> 0);
            // Sends only body[body_pos, body_pos+len) with this header. The header carries
            // body_len, the whole frame size, while len is the size of this piece.
            BaseMeetConnHandler.getInstance().sendStream(info.getStreamId(), mPieceHead, mPieceHead.length, body, body_pos, len);
        }
    }

    /**
     * 发送完整的媒体视频数据
     *
     * @param action
     * @param video_head
     * @param body
     * @param len
     */
    public void sendAllVideoData(String action, byte[] video_head, byte[] body, int len) {
        // Unlike sendPieceVideoData, this splits the frame itself and does not check for a size
        // change.
        if (mMedias.containsKey(action)) {
            MediaInfo info = mMedias.get(action);
            // The header is 6 fixed bytes plus the caller's video_head. It is allocated once per
            // call and rewritten for each chunk.
            byte[] head = new byte[video_head.length + 6];
            // 分包，切分成128kb的数据
            int packet_count = len / PACKET_SIZE;
            if (len % PACKET_SIZE != 0) {
                ++packet_count;
            }
            // The 128K buffer is kept across calls and is freed by sendCloseStream when the same
            // action closes.
            if (mBuffer == null) {
                mBuffer = new byte[PACKET_SIZE]; // 128k缓存
            }
            mBufferName = action;
            // Each chunk carries its index pos (low byte) as the third header byte and the total
            // len in the next three. The three chunks of a 300000-byte frame carry 0, 1 and 2,
            // each followed by 04 93 E0.
            for (int pos = 0; pos < packet_count; ++pos) {
                int tag = 0;
                head[tag++] = info.getVideoTag(); // 默认四个字节，只有一个字节，第一个字节是向量一，所以要把第二个字节默认为0，会被当作向量二
                // 当作向量一，第三个字节继续当作向量一，所以需要做个补位，补够四个字节的向量一；
                head[tag++] = (byte) 0;
                // 整包的帧号ID
                head[tag++] = (byte) pos;

                // 实际码流大小，最大支持 0xFF FFFF
                head[tag++] = (byte) (len >> 16);
                head[tag++] = (byte) (len >> 8);
                head[tag++] = (byte) (len >> 0);

                System.arraycopy(video_head, 0, head, tag, video_head.length);
                // Bytes left from this chunk's start, capped at PACKET_SIZE. For len 300000 the
                // sizes are 131072, 131072 and 37856.
                int body_size = len - pos * PACKET_SIZE;
                if (body_size > PACKET_SIZE) {
                    body_size = PACKET_SIZE;
                }
                // 复制缓存
                System.arraycopy(body, pos * PACKET_SIZE, mBuffer, 0, body_size);
                BaseMeetConnHandler.getInstance().sendStream(info.getStreamId(), head, head.length, mBuffer, 0, body_size);
            }
        }
    }

    /**
     * 方法描述：发送原始流数据
     *
     * @param action
     * @param head
     * @param headSize
     * @param body
     * @param bodyOffset
     * @param bodySize   void
     */
    public void sendRawStream(String action, byte[] head, int headSize, byte[] body, int bodyOffset, int bodySize) {
        // Passes the caller's header and body through unchanged; only the stream id is looked up.
        if (mMedias.containsKey(action)) {
            MediaInfo info = mMedias.get(action);
            BaseMeetConnHandler.getInstance().sendStream(info.getStreamId(), head, headSize, body, bodyOffset, bodySize);
        }
    }

    /**
     * Returns the "m" field, or empty if it is null. The result becomes MediaInfo.Media for the
     * JSON built by callers.
     */
    private String getMediaName(JSONObject info) {
        String media = info.optString("m");
        if (media == null) {
            media = "";
        }
        return media;
    }

    /**
     * 方法描述：发送开启流命令
     *
     * @param width  宽度
     * @param height 高度
     * @param action 动作
     * @param data   数据
     * @param media  媒体信息
     * @param role   角色
     * @param isRecv 是否接收
     * @return void
     */
    public void sendOpenVideoStream(int width, int height, String action, String data, String media, String role, boolean isYFilp, boolean isRecv) {
        // Checked before sendOpenStream, which adds the action. A test made afterwards would
        // always find the action and never send the first-open switch-tab.
        boolean firstOpen = false;
        if (!mMedias.containsKey(action)) {
            firstOpen = true;
        }
        // JSON keys: p transport, m media, w/h size, a action, d data, and vf when a flip is
        // requested. sendOpenStream then adds n, c and r.
        JSONObject json = new JSONObject();
        try {
            json.put("p", "tcp");
            json.put("m", media);
            json.put("w", width);
            json.put("h", height);
            json.put("a", action);
            json.put("d", data);

            if (isYFilp) {
                json.put("vf", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Storing the size here means the first sendPieceVideoData at this size sends no second
        // switch-tab. Re-opening an existing action skips the switch-tab entirely.
        MediaInfo info = this.sendOpenStream(action, json, role, isRecv);
        if (info != null) {
            info.Width = width;
            info.Height = height;
            if (firstOpen) {
                BaseMircoConnHandler.getInstance().sendSwitchtab("2", "wb", true);
            }
        }
    }

    /**
     * 方法描述：发送流操作
     *
     * @param action
     * @param info
     * @param role
     * @param isRecv
     * @return
     * @return MediaInfo
     */
    public MediaInfo sendOpenStream(String action, JSONObject info, String role, boolean isRecv) {
        // Re-opening keeps the existing MediaInfo, with its stream id and open flag, and only
        // replaces its JSON and media type.
        MediaInfo media_info = null;
        // 加入到流信息列表
        if (!mMedias.containsKey(action)) {
            media_info = new MediaInfo(action, true);
            mMedias.put(action, media_info);
        } else {
            media_info = mMedias.get(action);
        }

        // 流名字 class_id.action
        String stream_name = MediaProvider.getStreamName(action);
        // 班级编号
        String class_id = BaseMeetConnHandler.getInstance().getClsId();
        // Writes n, c and r into the caller's JSON object, so the object passed in is changed as
        // well.
        try {
            info.put("n", stream_name);
            info.put("c", class_id);
            info.put("r", role);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        media_info.setMedia(getMediaName(info), info);
        String dev_uid = BaseMeetConnHandler.getInstance().getUId();
        // The server reply later arrives as chat.on_gs or chat.on_os, which assign the stream id.
        // Until then the entry keeps its previous id, which is empty on a first open.
        BaseMeetConnHandler.getInstance().sendOpenStream(stream_name, dev_uid, info.toString(), isRecv);
        ManageLog.A("WS", "mediaInfo streamName = " + stream_name + ",uid = " + dev_uid + ",json = " + info);
        return media_info;
    }

    /**
     * 方法描述：发送关闭流命令
     *
     * @param key void
     */
    public void sendCloseStream(String key) {
        // Acts only on open streams, and the entry stays registered, so a later sendOpenStream for
        // the same action reuses it. The open flag is cleared before the close is sent, and the
        // shared send buffer is dropped if this action used it last.
        if (mMedias.containsKey(key) && mMedias.get(key).isOpen()) {
            mMedias.get(key).close();
            BaseMeetConnHandler.getInstance().sendCloseStream(mMedias.get(key).getStreamId());
            if (TextUtils.equals(mBufferName, key)) {
                mBuffer = null;
            }
        }
    }

    /**
     * 方法描述：设置接收器
     *
     * @param sink
     * @return void
     */
    public void setReceiveSink(IMediaReceive_Sink sink) {
        // Replaces any previous sink. Passing null stops forwarding, and some handlers then log
        // the missing sink.
        mReceive_Sink = sink;
    }

    private MediaReceiverSink mMediaReceiverSink = null;

    /**
     * 方法描述：取收包器, 第一次取时创建并设为本对象的接收器
     *
     * @return MediaReceiverSink
     */
    public MediaReceiverSink getMediaReceiverSink() {
        // Created on the first call and registered as the receive sink, replacing any sink set
        // earlier through setReceiveSink.
        if (mMediaReceiverSink == null) {
            mMediaReceiverSink = new MediaReceiverSink(MyApplication.context());
            setReceiveSink(mMediaReceiverSink);
        }
        return mMediaReceiverSink;
    }

    /**
     * 方法描述：当前导演的媒体提供对象
     *
     * @return MediaProvider
     */
    public static MediaProvider getInstance() {
        // Resolved through the director on each call rather than cached here.
        return ProxyDirector.getDirector().getMediaProvider();
    }

    @Override
    public boolean Execute(WebsocketControl.IMsgSender sender, Param pdu) {
        // Returns true for the commands handled below and false for any other command.
        boolean ret = true;
        String cmd = pdu.getMethod();
        String sortId = "";
        String temp = "";

        // onsub_send消息需要进行子命令判断
        if (cmd.equals("chat.onsub_send")) {
            JSONObject json = pdu.getJson(pdu.getString(3));
            if (json != null) {
                sortId = json.optString("sortid");
                temp = ", " + json.toString();
            }
        }

        // chat.on_os is tested first. The sortid cases follow, then the plain command names.
        if (cmd.equals("chat.on_os")) {
            executeOpenSteam(sender, pdu);
        } else if (sortId.equals("openstream")) {
            executeOpenNotifyStream(sender, pdu);
        } else if (sortId.equals("closestream")) {
            executeCloseNotifyStream(sender, pdu);
        } else if (sortId.equals("ra.keystream")) {
            executeKeyStream(sender, pdu);
        } else if (cmd.equals("chat.on_cs")) {
            executeCloseStream(sender, pdu);
        } else if (cmd.equals("chat.on_gs")) {
            executeGetStream(sender, pdu);
        } else if (cmd.equals("chat.ss")) {
            // Stream data returns before the log line below, so only control messages are logged.
            executeSendStream(sender, pdu);
            return ret;
        } else {
            return false;
        }
        ManageLog.A("WS", "recv media msg: " + cmd + temp);
        return ret;
    }

    /**
     * 方法描述：关键流处理
     *
     * @param sender
     * @param pdu
     * @return void
     */
    private void executeKeyStream(WebsocketControl.IMsgSender sender, Param pdu) {
        // Key-stream messages only reach the sink. No stream state changes here, and nothing is
        // logged when the sink is missing.
        if (mReceive_Sink != null) {
            mReceive_Sink.onKeyStream(sender, pdu);
        }
    }

    /**
     * 方法描述：打开流
     *
     * @param sender
     * @param pdu void
     */
    private void executeOpenSteam(WebsocketControl.IMsgSender sender, Param pdu) {
        // Fields: 0 stream name, 1 stream id, 2 status with "0" meaning success, 3 the stream's
        // JSON content.
        String stream_name = pdu.getString(0);
        String content = pdu.getString(3);
        // 只关心成功的流
        if (pdu.getString(2).equals("0")) {
            String stream_id = pdu.getString(1);
            // 如果是重启命令，清除mNotifyOpenIds、mNotifyCloseIds
            if (isRestartService(stream_id)) {
                mNotifyOpenIds.clear();
                mNotifyCloseIds.clear();
            }
            // Announces only ids not already recorded from an open notice.
            if (!mNotifyOpenIds.contains(stream_id)) {
                notifyOpenStream(content, stream_id, stream_name);
            }
        }
        // The sink receives every reply, successful or not, after local state has been updated.
        if (mReceive_Sink != null) {
            mReceive_Sink.onOpenStream(sender, pdu);
        }
    }

    /**
     * 方法描述：处理流开启通知
     *
     * @param sender
     * @param pdu    void
     */
    private void executeOpenNotifyStream(WebsocketControl.IMsgSender sender, Param pdu) {
        if (mReceive_Sink != null) {
            mReceive_Sink.onOpenNotifyStream(sender, pdu);
        } else {
            ManageLog.A("WS", "executeOpenNotifyStream, mReceive_Sink = NULL");
        }
        // Index 4 holds JSON with the stream id. Recording it stops executeOpenSteam from
        // announcing that stream again.
        JSONObject info = pdu.getJson(pdu.getString(4));
        if (info != null) {
            String streamId = info.optString("streamId");
            mNotifyOpenIds.add(streamId);
        }
    }

    /**
     * 方法描述：执行关闭通知流
     *
     * @param sender
     * @param pdu    void
     */
    private void executeCloseNotifyStream(WebsocketControl.IMsgSender sender, Param pdu) {
        if (mReceive_Sink != null) {
            mReceive_Sink.onCloseNotifyStream(sender, pdu);
        } else {
            ManageLog.A("WS", "executeCloseNotifyStream, mReceive_Sink = NULL");
        }
        // Removes by stream id, which MediaInfos.remove resolves through its id index. It also
        // records the id so notifyClose will not announce the stream.
        JSONObject info = pdu.getJson(pdu.getString(4));
        if (info != null) {
            String streamId = info.optString("streamId");
            mMedias.remove(streamId);
            mNotifyCloseIds.add(streamId);
        }
    }

    /**
     * 方法描述：关闭流
     *
     * @param sender
     * @param pdu    void
     */
    private void executeCloseStream(WebsocketControl.IMsgSender sender, Param pdu) {
        if (mReceive_Sink != null) {
            mReceive_Sink.onCloseStream(sender, pdu);
        } else {
            ManageLog.A("WS", "executeCloseStream, mReceive_Sink = NULL");
        }
        // Index 1 is the key. remove accepts either an action or a stream id.
        String key = pdu.getString(1);
        mMedias.remove(key);
    }

    /**
     * 方法描述：接受流数据
     *
     * @param sender
     * @param pdu    void
     */
    private void executeGetStream(WebsocketControl.IMsgSender sender, Param pdu) {
        if (mReceive_Sink != null) {
            mReceive_Sink.onGetStream(sender, pdu);
        } else {
            ManageLog.A("WS", "executeGetStream, mReceive_Sink = NULL");
        }
        // 如果流为客户端自己创建的,不用发开流,只需要赋值流
        JSONObject info = pdu.getJson(pdu.getString(1));
        // The JSON is at index 1 and the stream id at index 2. An unknown action gets a new entry
        // marked as not created here, sized from the "w" and "h" strings. A known action, such as
        // one opened by sendOpenStream, keeps its entry and only receives the id.
        if (info != null) {
            String action = info.optString("a"); // 类型
            String streamName = info.optString("n");

            if (action != null) {
                MediaInfo code = mMedias.get(action);
                if (code == null) {
                    String media = info.optString("m");

                    code = new MediaInfo(action, false);
                    code.setWidth(StringUtils.parseInt(info.optString("w")));
                    code.setHeight(StringUtils.parseInt(info.optString("h")));
                    code.setMedia(media, info);
                    mMedias.put(action, code);
                }
                // The id replaces any earlier id for this action, and the "n" name is kept only
                // when it is not empty.
                String streamId = pdu.getString(2);
                mMedias.setStreamId(action, streamId, streamName);
            }
        }
    }

    /**
     * 方法描述：发送流数据
     *
     * @param sender
     * @param pdu    void
     */
    private void executeSendStream(WebsocketControl.IMsgSender sender, Param pdu) {
        if (mReceive_Sink != null) {
            mReceive_Sink.onSendStream(sender, pdu);
        }
    }

    /**
     * 方法描述：通知开启流
     *
     * @param json
     * @param streamId
     * @param s        void
     */
    private void notifyOpenStream(String json, String streamId, String s) {
        // Content that is not valid JSON throws JSONException, which is caught and leaves state
        // unchanged.
        try {
            JSONObject info = new JSONObject(json);
            String action = "";
            if (info.optString("a") != null) {
                action = info.optString("a");
            }
            String data = "";
            if (info.optString("d") != null) {
                data = info.optString("d");
            }
            String role = "all";
            if (info.optString("r") != null) {
                role = info.optString("r");
            }
            // Only registered actions are affected; a reply for an unknown action changes nothing.
            if (mMedias.containsKey(action)) {
                // 给流添加标示符，便于管理
                mMedias.setStreamId(action, streamId, s);
                // Broadcasts the open only when the stream moves from closed to open, then marks
                // it open. A repeated success for an open stream only updates its id.
                if (!mMedias.get(action).isOpen()) {
                    String class_id = BaseMeetConnHandler.getInstance().getClsId();
                    String dev_uid = BaseMeetConnHandler.getInstance().getUId();
                    BaseMeetConnHandler.getInstance().notifyOpenStream(mMedias.get(action).getStreamId(), s, class_id, dev_uid, action, data, role);
                }
                mMedias.get(action).open();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 方法描述：关闭流
     *
     * @return void
     */
    public void closeStreams() {
        // values() returns a copy, so removing entries inside the loop is allowed. Each stream id
        // goes to the sink before its entry is dropped, and clear() afterwards also empties the
        // notice sets. No close message is sent to the server here.
        Collection<MediaInfo> lst = mMedias.values();
        for (MediaInfo info : lst) {
            if (mReceive_Sink != null) {
                mReceive_Sink.closeStream(info.getStreamId());
            }
            mMedias.remove(info.getStreamId());
        }
        clear();
    }

    /**
     * 在接下流id的前提下,判断流id是不是重启的命令
     * 条件是:如果列表中某个流id值大于该流id值,则为重启命令发送的流id
     *
     * @param streamId
     * @return
     * @return boolean
     */
    private boolean isRestartService(String streamId) {
        // With {"5","7"} recorded, a new id "3" returns true because 7 > 3, while "8" returns
        // false. An empty set always returns false.
        int nId = StringUtils.parseInt(streamId);
        Iterator<String> iterator = mNotifyOpenIds.iterator();
        while (iterator.hasNext()) {
            if (StringUtils.parseInt(iterator.next()) > nId) {
                return true;
            }
        }
        return false;
    }

    /**
     * @ClassName: IMediaReceive_Sink
     * @Description: 接收包Sink
     */
    public interface IMediaReceive_Sink {
        /**
         * @Title: onOpenStream
         * @Description: 打开流
         */
        public void onOpenStream(WebsocketControl.IMsgSender sender, Param pdu);

        /**
         * @Title: onOpenNotifyStream
         * @Description: 开启流通知
         */
        public void onOpenNotifyStream(WebsocketControl.IMsgSender sender, Param pdu);

        /**
         * @Title: onCloseNotifyStream
         * @Description: 关闭流通知
         */
        public void onCloseNotifyStream(WebsocketControl.IMsgSender sender, Param pdu);

        /**
         * @Title: onCloseStream
         * @Description: 关闭流
         */
        public void onCloseStream(WebsocketControl.IMsgSender sender, Param pdu);

        /**
         * @Title: onGetStream
         * @Description: 获取流数据
         */
        public void onGetStream(WebsocketControl.IMsgSender sender, Param pdu);

        /**
         * @Title: onSendStream
         * @Description: 发送流数据
         */
        public void onSendStream(WebsocketControl.IMsgSender sender, Param pdu);

        /**
         * 方法描述：关闭流同时回调清除
         *
         * @param streamId
         * @return void
         */
        public void closeStream(String streamId);

        /**
         * 方法描述：关键流处理
         *
         * @param sender
         * @param pdu
         */
        public void onKeyStream(WebsocketControl.IMsgSender sender, Param pdu);

    }

    /**
     * @ClassName: MideaEncoderService
     * @Description: 图像编码服务
     */
    public static class MideaEncoderService implements Runnable, IVideoService_Sink {
        /**
         * Used in push as the minimum gap in milliseconds between accepted frames. startService
         * sets it to 66.
         */
        private int mFps = 50; // 最大帧率
        /**
         * Zero means no frame has been pushed since the last start, and push always accepts that
         * first frame.
         */
        private long mFirstTime = 0; // 第一帧时间
        /**
         * Time of the last accepted frame, the base for the rate check.
         */
        private long mLastTime = 0; // 最近的帧时间
        /**
         * Counts accepted frames; each accepted frame takes the new count as its index.
         */
        private int mFrameCount = 0; // 帧数
        /**
         * Set by run only after its loop exits and cleanup finishes. stopService checks it before
         * joining.
         */
        private boolean mIsFinished = false; // 线程是否停止
        /**
         * Loop condition of the worker thread, cleared by stopService when the last client leaves.
         */
        private boolean mAliveThread = false; // 活动状态没
        /**
         * Guarded by synchronizing on the list itself. push keeps at most one frame in it.
         */
        private List<EncodingData> mDatas = new ArrayList<EncodingData>(); // 编码数据列表
        /**
         * Clients sharing the running thread. The thread stops only when this list becomes empty,
         * and clearDirty closes each client.
         */
        private List<IMediaService_Client> mClients = new ArrayList<IMediaService_Client>(); // 可以复用的客户端，通常一个编码器只会开一个流
        private Thread mThread = null;

        @Override
        public boolean startService(IMediaService_Client client) {
            // Another client joins the running thread without resetting the counters. Only a start
            // with no live thread resets them and spawns the thread.
            if (mAliveThread) {
                addServiceClient(client);
            } else {
                mFrameCount = 0;
                mLastTime = mFirstTime = 0;
                // A 66 ms minimum spacing allows at most about 15 accepted frames per second (1000
                // / 66 ≈ 15).
                mFps = 15 * 4 + 6;
                mAliveThread = true;
                mIsFinished = false;
                mThread = new Thread(this, "MideaEncoderServiceThrd");
                mThread.start();

                addServiceClient(client);
            }
            return true;
        }

        @Override
        public boolean stopService(IMediaService_Client client) {
            // The client is removed first, and the thread stops only if no clients remain. It then
            // sleeps 100 ms and waits at most 5 s for run to finish, returning false in every
            // case.
            removeServiceClient(client);
            if (mAliveThread && isEmptyClient()) {
                mAliveThread = false;
                try {
                    Thread.sleep(100);
                    if (!mIsFinished && mThread != null) {
                        mThread.join(5000);
                        mThread = null;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public boolean pushData(IMediaService_Client client, Bitmap bm, VideoEncodeFactory.IVideoEncoder encoder, ScreenShotHelper.IScreenShot_Sink sink, int repeatCount) {
            // The constructor copies the Bitmap's pixels into a pooled BitmapItem, so the Bitmap
            // itself is not queued.
            EncodingData encodingData = new EncodingData(0, encoder, bm, sink);
            encodingData.setRepeatCount(repeatCount);
            encodingData.setFormat(0); // Bitmap
            return push(encodingData);
        }

        @Override
        public boolean pushData(IMediaService_Client client, int format, byte[] src, int src_size, Point size, VideoEncodeFactory.IVideoEncoder encoder, ScreenShotHelper.IScreenShot_Sink sink, int repeatCount) {
            // The byte array is stored by reference and read later on the worker thread, so the
            // encoder sees any change the caller makes before encoding.
            EncodingData encodingData = new EncodingData(0, encoder, src, src_size, size, sink);
            encodingData.setRepeatCount(repeatCount);
            encodingData.setFormat(format); // GBR or others
            return push(encodingData);
        }

        @Override
        public boolean pushData(IMediaService_Client client, int[] pixels, Point size, VideoEncodeFactory.IVideoEncoder encoder, ScreenShotHelper.IScreenShot_Sink sink, int repeatCount) {
            // The int pixels are copied into a pooled item before queueing.
            EncodingData encodingData = new EncodingData(0, encoder, pixels, size, sink);
            encodingData.setRepeatCount(repeatCount);
            encodingData.setFormat(0); // Bitmap
            return push(encodingData);
        }

        /**
         * Private, so instances come only from createMideaEncoderService.
         */
        private MideaEncoderService() {

        }

        /**
         * Null clients are ignored. A client added twice is held twice and needs two stopService
         * calls to be removed.
         */
        private void addServiceClient(IMediaService_Client client) {
            if (client != null) {
                mClients.add(client);
            }
        }

        private void removeServiceClient(IMediaService_Client client) {
            if (client != null) {
                mClients.remove(client);
            }
        }

        private boolean isEmptyClient() {
            return mClients.isEmpty();
        }

        @Override
        public void run() {
            // Reads mThread, which startService assigns before calling start(), so it is set when
            // run begins.
            mThread.setPriority(Thread.NORM_PRIORITY + 1);

            try {
                EncodingData encodingData = null;
                // Each pass encodes at most one frame, then returns its BitmapItem to the pool and
                // clears the reference so the item is not pooled twice. The 5 ms sleep runs only
                // when the queue is empty.
                while (mAliveThread) {
                    encodingData = pop();
                    if (encodingData != null) {
                        encodingData.encoder.encode(encodingData); // 编码数据
                        if (encodingData.bitmap != null) {
                            encodingData.bitmap.recycle();
                            encodingData.bitmap = null;
                        }
                    }
                    if (isEmpty()) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                // 即时中断编码，也可以快速释放资源
                clearDirty();
            }
            // Set after clearDirty has closed the clients, so a stopper that sees it true knows
            // cleanup is done.
            mIsFinished = true;
        }

        public boolean isEmpty() {
            return mDatas.isEmpty();
        }

        public void clearData() {
            clearDirty();
        }

        public int getCacheSize() {
            return mDatas.size();
        }

        /**
         * Empties the queue, recycling pending pixel items, then calls Close on every registered
         * client, all while holding the queue lock.
         */
        private void clearDirty() {
            synchronized (mDatas) {
                // With MAX_CACHE_SIZE 1 this loops while at least one frame remains, so it runs
                // until the queue is empty.
                while (!(mDatas.size() < MAX_CACHE_SIZE)) {
                    EncodingData encodingData = mDatas.remove(0);
                    if (encodingData != null && encodingData.bitmap != null)
                        encodingData.bitmap.recycle();
                }

                for (IMediaService_Client client : mClients) {
                    client.Close();
                }
            }
        }

        /**
         * Returns the head, or null when empty. A frame whose encoder reports surface encoding is
         * returned but left queued, so it is handed out again until push replaces it.
         */
        private EncodingData pop() {
            EncodingData encodingData = null;
            synchronized (mDatas) {
                if (mDatas.isEmpty()) {
                    encodingData = null;
                } else {
                    encodingData = mDatas.get(0);
                    if (encodingData.encoder != null && encodingData.encoder.isSurfaceEncoding()) {

                    } else {
                        mDatas.remove(0);
                    }
                }
            }
            return encodingData;
        }

        /**
         * Accepts a frame if it is the first since start or arrives at least mFps ms after the
         * last accepted one. With mFps 66 and a last accept at 1000, a frame at 1050 is dropped
         * (50 < 66) and one at 1070 is accepted and becomes the new base.
         */
        private boolean push(EncodingData encodingData) {
            boolean result = false;
            long curr_time = System.currentTimeMillis();
            boolean isFirst = mFirstTime == 0 ? true : false;

            if (mFirstTime == 0) {
                mFirstTime = mLastTime = curr_time;
            }
            boolean discard = (curr_time - mLastTime) < mFps ? true : false; // 判断是否太快
            if (discard && !isFirst) {
                // A dropped frame returns its pooled pixel item at once, and false tells the
                // caller the frame was not queued.
                if (encodingData.bitmap != null)
                    encodingData.bitmap.recycle(); // 没有进入栈，则直接释放掉，不用递交给具体的编码器
                ManageLog.D("h264_ex", "push, remove, curr_time: " + curr_time + ", FrameCount: " + mFirstTime);
            } else {
                synchronized (mDatas) {
                    // Older pending frames are discarded, so the worker always takes the newest
                    // frame.
                    while (!(mDatas.isEmpty())) {
                        EncodingData remove = mDatas.remove(0);
                        if (remove.bitmap != null) {
                            remove.bitmap.recycle();
                        }
                    }
                    ++mFrameCount;
                    encodingData.index = mFrameCount;
                    mDatas.add(encodingData);
                }
                mLastTime = curr_time;
                result = true;
            }
            return result;
        }
    }

    /**
     * @ClassName: BitmapItem
     * @Description: Bitmap结构体
     */
    public static class BitmapItem {
        /**
         * Sized width*height and reallocated only when the dimensions change.
         */
        public int[] pixels = null; // Bitmap数组
        public int pixelSize = 0; // 数组的大小
        public int width; // 位图的宽度
        public int height; // 位图的高度

        /**
         * Static pool of up to two spare items, shared by every encoder. A slot holding null is
         * free.
         */
        private static BitmapItem[] sBitmapItems = null; // 可复用的2个位图缓冲
        private static Object sSync = new Object();

        private BitmapItem() {
        }

        public static BitmapItem create(Bitmap bm) {
            BitmapItem item = BitmapItem.obtain(); // 复用

            // Reuses the pooled array when the size matches, so a second 1280x720 frame reuses its
            // 921600 ints. Any other size allocates a new array.
            if (!item.isSame(bm)) // 不相同
            {
                item.clone(bm); // 重新克隆
            }
            // The stride equals the width, so rows are packed with no padding.
            bm.getPixels(item.pixels, 0, //
                    item.width, 0, 0, // 起始点
                    item.width, item.height);
            return item;
        }

        public static BitmapItem create(int[] pixels, int w, int h) {
            BitmapItem item = BitmapItem.obtain(); // 复用

            // When pixels is null nothing is allocated or copied, and the item keeps whatever size
            // and contents it had.
            if (!item.isSame(w, h) && pixels != null) // 不相同
            {
                item.clone(w, h); // 重新克隆
            }
            if (pixels != null) {
                // Copies item.pixels.length values, which is w*h after a resize, so the source
                // must hold at least that many.
                System.arraycopy(pixels, 0, item.pixels, 0, item.pixels.length);
            }
            return item;
        }

        public static BitmapItem obtain() {
            BitmapItem item = null;

            // Takes the first filled slot and empties it. If both slots are empty, a new item with
            // no pixel array is made.
            synchronized (sSync) {
                if (sBitmapItems == null) {
                    sBitmapItems = new BitmapItem[2];
                }
                for (int i = 0; i < sBitmapItems.length; ++i) {
                    if (sBitmapItems[i] != null) {
                        item = sBitmapItems[i];
                        sBitmapItems[i] = null;
                        return item;
                    }
                }
                item = new BitmapItem();
            }
            return item;
        }

        public void recycle() {
            // Fills the first empty slot. If both slots are full or the pool was never created,
            // the item is left for garbage collection.
            synchronized (sSync) {
                if (sBitmapItems != null) {
                    for (int i = 0; i < sBitmapItems.length; ++i) {
                        if (sBitmapItems[i] == null) {
                            sBitmapItems[i] = this;
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Drops all pooled items and their arrays so the memory can be collected. Later obtain
         * calls allocate fresh items.
         */
        public static void recycleAll() {
            synchronized (sSync) {
                if (sBitmapItems != null) {
                    for (int i = 0; i < sBitmapItems.length; ++i) {
                        sBitmapItems[i] = null;
                    }
                }
            }
        }

        private boolean isSame(Bitmap bm) {
            return width == bm.getWidth() && height == bm.getHeight();
        }

        private boolean isSame(int w, int h) {
            return width == w && height == h;
        }

        private void clone(Bitmap bm) {
            width = bm.getWidth();
            height = bm.getHeight();
            pixelSize = bm.getWidth() * bm.getHeight();
            pixels = new int[pixelSize]; // 新建一个新的图像
        }

        private void clone(int w, int h) {
            width = w;
            height = h;
            pixelSize = w * h;
            pixels = new int[pixelSize];
        }
    }

    /**
     * @ClassName: EncodingData
     * @Description: 编码数据
     */
    public static class EncodingData {
        /**
         * Set to 0 by the constructors and replaced by the frame count in push.
         */
        public int index = 0; // 编号
        public VideoEncodeFactory.IVideoEncoder encoder = null; // 编码器

        /**
         * Used only by the byte constructor, which keeps the array by reference.
         */
        public byte[] src; // 原始数据
        public int srcSize; // 需要编码的字节数
        /**
         * Pooled pixel copy for the Bitmap and int[] constructors. run returns it to the pool
         * after encoding.
         */
        public BitmapItem bitmap = null; // 缓存的位图对象
        public int width = 0; // 宽度
        public int height = 0; // 高度
        public ScreenShotHelper.IScreenShot_Sink sink = null; // sink

        public int repeatCount = 0;
        /**
         * 0 for Bitmap and int[] frames; the byte form takes the caller's format code.
         */
        public int format = 0; // 数据格式
        public boolean isReset; // 是否需要重置；

        public EncodingData(int index, VideoEncodeFactory.IVideoEncoder encoder, byte[] src, int src_size, Point size, ScreenShotHelper.IScreenShot_Sink sink) {
            this.encoder = encoder;
            this.src = src;
            this.index = index;

            this.srcSize = src_size;
            this.width = size.x;
            this.height = size.y;
            this.sink = sink;
        }

        public EncodingData(int index, VideoEncodeFactory.IVideoEncoder encoder, Bitmap bm, ScreenShotHelper.IScreenShot_Sink sink) {
            this.encoder = encoder;
            this.index = index;

            // 计算bitmap的大小
            this.width = bm.getWidth();
            this.height = bm.getHeight();

            // Copies the pixels, so the caller may reuse its Bitmap once this returns.
            bitmap = BitmapItem.create(bm);
            this.sink = sink;
        }

        public EncodingData(int index, VideoEncodeFactory.IVideoEncoder encoder, int[] pixels, Point size, ScreenShotHelper.IScreenShot_Sink sink) {
            this.encoder = encoder;
            this.index = index;

            // 计算bitmap的大小
            this.width = size.x;
            this.height = size.y;

            bitmap = BitmapItem.create(pixels, this.width, this.height);
            this.sink = sink;
        }

        public void setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
        }

        public void setFormat(int format) {
            this.format = format;
        }

        public void setReset(boolean is_reset) {
            this.isReset = is_reset;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getFormat() {
            return format;
        }
    }

    /**
     * @ClassName: IVideoService_Sink
     * @Description: 服务
     */
    public interface IVideoService_Sink {
        /**
         * Implemented by MideaEncoderService, where start and stop are counted per client and each
         * pushData returns whether the frame was queued.
         */
        public boolean startService(IMediaService_Client client);

        public boolean stopService(IMediaService_Client client);

        public boolean pushData(IMediaService_Client client, int format, byte[] src, int src_size, Point size, VideoEncodeFactory.IVideoEncoder encoder, ScreenShotHelper.IScreenShot_Sink sink, int repeatCount);

        public boolean pushData(IMediaService_Client client, Bitmap bm, VideoEncodeFactory.IVideoEncoder encoder, ScreenShotHelper.IScreenShot_Sink sink, int repeatCount);

        public boolean pushData(IMediaService_Client client, int[] pixels, Point size, VideoEncodeFactory.IVideoEncoder encoder, ScreenShotHelper.IScreenShot_Sink sink, int repeatCount);
    }

    /**
     * @ClassName: IMediaService_Client
     * @Description: 服务客户端
     */
    public interface IMediaService_Client {
        /**
         * Close is called by the encoder service when its thread ends or when clearData runs.
         */
        public IVideoService_Sink getVideoService();

        public void Close();
    }
}
