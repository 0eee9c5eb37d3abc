/*
 * Holds two ints as a value key whose equality and hash depend only on x and y; toString prints
 * both in hex.
 */
package com.weibo.tqt.service.tts;

class IntPair {

	int x;
	int y;
	
	public IntPair(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	@Override
	public int hashCode() {
		// With seed 17 and multiplier 31, the pair (1, 2) hashes to 31 * (31 * 17 + 1) + 2 =
		// 16370.
		int result = 17;
		result = 31 * result + x;
		result = 31 * result + y;
		return result;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof IntPair) {
			IntPair other = (IntPair) o;
			return (other.x == x && other.y == y);
		}
		
		return false;
	}
	
	@Override
	public String toString() {
		return "[" + "0x" + Integer.toHexString(x) + "," + "0x" + Integer.toHexString(y) + "]";
	}
}
