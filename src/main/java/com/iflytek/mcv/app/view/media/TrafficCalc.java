/*
 * Keeps a sliding window of per-second totals in a ring of INTERVAL slots: add() accumulates into
 * the current second's slot, and sum() and avg() report the window total and its mean. Each first
 * calls fill(), which moves the ring on by the whole seconds elapsed and zeroes each slot it
 * passes.
 */
package com.iflytek.mcv.app.view.media;

public class TrafficCalc {
	private int INTERVAL = 0;
	private long[] m_slots = null;
	private long m_last_update_time = 0;
	private int m_index = 0;

	public TrafficCalc(int interval) {
		INTERVAL = interval;
		m_slots = new long[INTERVAL];
		reset();
	}

	public void reset() {
		for (int i = 0; i < INTERVAL; i++) {
			m_slots[i] = 0;
		}
	}

	public void add(long x) {
		synchronized (this) {
			fill();
			// protect
			if (m_index >= INTERVAL) {
				m_index = 0;
			}
			m_slots[m_index] += x;
		}
	}

	public long avg() {
		// Integer division over all slots, including idle seconds; needs a positive interval.
		return sum() / INTERVAL;
	}

	private void fill() {
		long tNow = System.currentTimeMillis() / 1000;
		if (tNow > m_last_update_time) {
			// 首次调用时只记录时间
			if (0 != m_last_update_time) {
				long nDelta = tNow - m_last_update_time;
				// 若时间间隔大于统计周期，则考虑回绕
				if (nDelta > INTERVAL) {
					nDelta %= INTERVAL;
					nDelta += INTERVAL;
				}
				for (int i = 0; i < nDelta; i++) {
					m_index++;
					// 考虑回绕
					if (m_index >= INTERVAL) {
						m_index = 0;
					}
					m_slots[m_index] = 0;
				}
			}
			m_last_update_time = tNow;
		}
	}

	public long sum() {
		synchronized (this) {
			fill();

			// protect
			if (m_index >= INTERVAL) {
				m_index = 0;
			}
			long ret = 0;
			for (int i = 0; i < INTERVAL; i++) {
				ret += m_slots[i];
			}
			return ret;
		}
	}

}
