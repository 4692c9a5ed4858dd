/*
 * Adds hash-chain state and a cyclic position counter to the byte window. advance moves forward
 * one byte, compacting and refilling the buffer once the read limit is passed, and rebases all
 * stored positions before pos can overflow. The static block builds the reflected CRC-32 lookup
 * table.
 */
package codec.lzma;

import java.io.IOException;

public final class LzmaWindow extends BufferedWindow {
	public static final int[] crcTable = new int[256];
	public int matchFlags, cycleSize, cyclePos;
	public int[] hashHeads;
	public int[] hashChain;
	public int hashSize, lastHash, dictStart, dictSize;
	public int chainSize;
	public boolean finished;
	public int matchLimit;

	public final void advance() throws IOException {
		if (++cyclePos >= cycleSize) {
			cyclePos = 0;
		}
		int limit;
		if (++pos > readLimit) {
			if (offset + pos > bufferLimit) {
				// shift the bytes still needed to the start of the buffer
				limit = offset + pos - keepSize;
				// When limit is positive, one extra byte is kept before the keepSize bytes that
				// precede pos.
				if (limit > 0) {
					limit--;
				}
				for (int i = 0, max = offset + validSize - limit; i < max; ++i) {
					buffer[i] = buffer[limit + i];
				}
				offset -= limit;
			}
			fillBuffer();
		}

		// rebase all positions before they overflow
		if (pos == 0x3FFFFFFF) {
			// With a cycleSize of 4096, limit is 0x3FFFFFFF - 4096, so pos becomes 4096. Entries
			// at or below limit become 0, and the rest shift down by limit.
			limit = pos - cycleSize;
			for (int i = 0, len = hashSize; i < len; ++i) {
				int n = hashHeads[i];
				hashHeads[i] = n <= limit ? 0 : n - limit;
			}
			for (int i = 0, len = chainSize; i < len; ++i) {
				int n = hashChain[i];
				hashChain[i] = n <= limit ? 0 : n - limit;
			}
			pos -= limit;
			validSize -= limit;
			readLimit -= limit;
			offset += limit;
		}
	}

	static {
		for (int i = 0; i < 0x100; ++i) {
			int n = i;
			for (int j = 0; j < 8; ++j) {
				final boolean b = (n & 1) != 0;
				n >>>= 1;
				if (b) {
					n ^= 0xEDB88320;
				}
			}
			crcTable[i] = n;
		}
	}
}
