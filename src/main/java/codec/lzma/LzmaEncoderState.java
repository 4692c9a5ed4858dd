package codec.lzma;

import literal.LiteralDecoder;
import literal.LiteralEncoder;
import rangecoder.RangeDecoder;
import rangecoder.RangeEncoder;

import java.io.IOException;
import java.io.OutputStream;

public final class LzmaEncoderState {
	public final int mode;
	public int contextBits, posMask;
	public int posBits;
	public Object output;
	public Object coders;

	public void flush() throws IOException {
		// Here the fields act as cursors in the byte array held in coders: posMask is the start of
		// unwritten data, contextBits its end, posBits the size. The end wraps to 0 once it
		// reaches posBits.
		final int count = contextBits - posMask;
		if (count == 0) {
			return;
		}
		((OutputStream) output).write((byte[]) coders, posMask, count);
		if (contextBits >= posBits) {
			contextBits = 0;
		}
		posMask = contextBits;
	}

	public LiteralDecoder getCoder(int pos, byte prev) {
		// Index is the masked position shifted by contextBits plus the top contextBits bits of prev.
		// Example: posBits 2, contextBits 3, pos 5, prev 0xE0: (5 & 3) << 3 = 8, plus 0xE0 >>> 5 =
		// 7, gives 15 of 32 slots.
		return ((LiteralDecoder[]) coders)[((pos & posMask) << contextBits) + ((prev & 0xFF) >>> 8 - contextBits)];
	}

	/**
	 * Clears every coder's probabilities; configure must have built coders first. Mode 1 holds
	 * encoders, any other mode holds decoders.
	 */
	public void resetCoders() {
		switch (mode) {
			case 1: {
				for (int i = 0, count = 1 << (contextBits + posBits); i < count; ++i) {
					RangeEncoder.initBitModels((short[]) ((LiteralEncoder[]) coders)[i].probs);
				}
				break;
			}
			default: {
				for (int i = 0, count = 1 << (contextBits + posBits); i < count; ++i) {
					RangeDecoder.initBitModels((short[]) ((LiteralDecoder[]) coders)[i].probs);
				}
				break;
			}
		}
	}

	/**
	 * Mode 0 uses the decoder-side coder array.
	 */
	public LzmaEncoderState() {
		this.mode = 0;
	}

	public void configure(int posBits, int contextBits) {
        switch (mode) {
            case 1: {
                // Coders are rebuilt only when none exist or a parameter changed; otherwise
                // existing state is kept, so call resetCoders to clear it.
                if (coders == null || this.contextBits != contextBits || this.posBits != posBits) {
                    this.posBits = posBits;
                    posMask = (1 << posBits) - 1;
                    this.contextBits = contextBits;
                    // + binds tighter than <<, so the length is 1 << (contextBits + posBits).
                    coders = new LiteralEncoder[1 << contextBits + posBits];
                    for (int i = 0, count = 1 << (contextBits + posBits); i < count; ++i) {
                        ((LiteralEncoder[]) coders)[i] = new LiteralEncoder(this);
                    }
                }
                break;
            }
            default: {
                if (coders == null || this.contextBits != contextBits || this.posBits != posBits) {
                    this.posBits = posBits;
                    posMask = (1 << posBits) - 1;
                    this.contextBits = contextBits;
                    coders = new LiteralDecoder[1 << contextBits + posBits];
                    for (int i = 0, count = 1 << (contextBits + posBits); i < count; ++i) {
                        ((LiteralDecoder[]) coders)[i] = new LiteralDecoder(this);
                    }
                }
                break;
            }
        }
    }

	public LzmaEncoderState(final int mode, final Object out) {
		this.mode = mode;
		output = out;
	}

}
