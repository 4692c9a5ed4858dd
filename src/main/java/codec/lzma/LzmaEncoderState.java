package codec.lzma;

import literal.FeaturesFragmentBinding;
import literal.LiteralEncoder;
import rangecoder.RangeDecoder;
import rangecoder.RangeEncoder;

import java.io.IOException;
import java.io.OutputStream;

public final class LzmaEncoderState {
	public final int mode;
	public int posBits, posMask;
	public int literalBits;
	public Object output;
	public Object coders;

	public void flush() throws IOException {
		// Here the fields act as cursors in the byte array held in coders: posMask is the start of
		// unwritten data, posBits its end, literalBits the size. The end wraps to 0 once it
		// reaches literalBits.
		final int count = posBits - posMask;
		if (count == 0) {
			return;
		}
		((OutputStream) output).write((byte[]) coders, posMask, count);
		if (posBits >= literalBits) {
			posBits = 0;
		}
		posMask = posBits;
	}

	public FeaturesFragmentBinding getCoder(int pos, byte prev) {
		// Index is the masked position shifted by posBits plus the top posBits bits of prev.
		// Example: literalBits 2, posBits 3, pos 5, prev 0xE0: (5 & 3) << 3 = 8, plus 0xE0 >>> 5 =
		// 7, gives 15 of 32 slots.
		return ((FeaturesFragmentBinding[]) coders)[((pos & posMask) << posBits) + ((prev & 0xFF) >>> 8 - posBits)];
	}

	/**
	 * Clears every coder's probabilities; configure must have built coders first. Mode 1 holds
	 * encoders, any other mode holds decoders.
	 */
	public void resetCoders() {
		switch (mode) {
			case 1: {
				for (int i = 0, count = 1 << (posBits + literalBits); i < count; ++i) {
					RangeEncoder.initBitModels((short[]) ((LiteralEncoder[]) coders)[i].probs);
				}
				break;
			}
			default: {
				for (int i = 0, count = 1 << (posBits + literalBits); i < count; ++i) {
					RangeDecoder.initBitModels((short[]) ((FeaturesFragmentBinding[]) coders)[i].probs);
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

	public void configure(int literalBits, int posBits) {
        switch (mode) {
            case 1: {
                // Coders are rebuilt only when none exist or a parameter changed; otherwise
                // existing state is kept, so call resetCoders to clear it.
                if (coders == null || this.posBits != posBits || this.literalBits != literalBits) {
                    this.literalBits = literalBits;
                    posMask = (1 << literalBits) - 1;
                    this.posBits = posBits;
                    // + binds tighter than <<, so the length is 1 << (posBits + literalBits).
                    coders = new LiteralEncoder[1 << posBits + literalBits];
                    for (int i = 0, count = 1 << (posBits + literalBits); i < count; ++i) {
                        ((LiteralEncoder[]) coders)[i] = new LiteralEncoder(this);
                    }
                }
                break;
            }
            default: {
                if (coders == null || this.posBits != posBits || this.literalBits != literalBits) {
                    this.literalBits = literalBits;
                    posMask = (1 << literalBits) - 1;
                    this.posBits = posBits;
                    coders = new FeaturesFragmentBinding[1 << posBits + literalBits];
                    for (int i = 0, count = 1 << (posBits + literalBits); i < count; ++i) {
                        ((FeaturesFragmentBinding[]) coders)[i] = new FeaturesFragmentBinding(this);
                    }
                }
                break;
            }
        }
    }

	public LzmaEncoderState(final int mode, final Object o) {
		this.mode = mode;
		output = o;
	}

}
