package app.image;

/** Loads game images, either from plain PNG resources or from a packed
    resource whose frames are stored as XOR-encoded PNG chunks.  Each frame is
    rebuilt into a complete PNG (signature, IHDR header, decoded chunks, IEND)
    before it is handed to the PNG decoder. */
public final class ImageLoader {
	/**
	 * isSingle loads "<path>.png" directly, and if it fails the single slot stays null. Otherwise
	 * the packed path is used, and chunkIndex selects the palette pair.
	 */
	public final javax.microedition.lcdui.Image[] loadImages(String resourcePath, int frameCount, boolean isSingle, int chunkIndex) {
		javax.microedition.lcdui.Image[] result;
		if (isSingle) {
			result = new javax.microedition.lcdui.Image[1];
			try {
				result[0] = javax.microedition.lcdui.Image.createImage(resourcePath + ".png");
			} catch (java.io.IOException loadError) {
				app.core.DebugLog.logException(loadError);
			}
		} else {
			result = loadSpriteSheet(resourcePath, frameCount, chunkIndex);
		}
		return result;
	}

	/** Reads the packed resource and builds its frames.
	    Format: [int length][packed data], the last byte of the data giving the
	    number of extra palette chunks.  With paletteIndex 0 the base image and
	    frames 1..frameCount are built; otherwise only the two frames
	    paletteIndex * 2 and paletteIndex * 2 + 1. */
	private javax.microedition.lcdui.Image[] loadSpriteSheet(String blobPath, int frameCount, int paletteIndex) {
		try {
			java.io.DataInputStream dataStream = new java.io.DataInputStream(blobPath.getClass().getResourceAsStream(blobPath));
			byte[] rawData = new byte[dataStream.readInt()];
			dataStream.readFully(rawData);
			dataStream.close();
			// The last byte holds the number of extra palette chunks. Zero means the base frame is
			// the only one.
			byte paletteChunkCount = rawData[rawData.length - 1];
			byte[] firstFrame = rebuildPngData(rawData, 0, paletteChunkCount);
			javax.microedition.lcdui.Image[] result = new javax.microedition.lcdui.Image[frameCount + 1];
			if (paletteIndex == 0) {
				result[0] = javax.microedition.lcdui.Image.createImage(firstFrame, 0, firstFrame.length);
				for (int i = 1; i <= frameCount; i++) {
					byte[] framePng = rebuildPngData(rawData, i, paletteChunkCount);
					// Each frame after the base image gets its own palette copied in before
					// decoding. The base image keeps the packed PLTE data.
					copyFramePalette(framePng, i);
					result[i] = javax.microedition.lcdui.Image.createImage(framePng, 0, framePng.length);
				}
			} else {
				int j = 0;
				// Picks the pair of frames paletteIndex*2 and paletteIndex*2+1. Only result[0] and
				// result[1] are filled, and the rest of the array stays null.
				for (int k = paletteIndex << 1; k <= (paletteIndex << 1) + 1; k++, j++) {
					byte[] framePng = rebuildPngData(rawData, k, paletteChunkCount);
					copyFramePalette(framePng, k);
					result[j] = javax.microedition.lcdui.Image.createImage(framePng, 0, framePng.length);
				}
			}
			return result;
		} catch (java.io.IOException readError) {
			readError.printStackTrace();
			// A read or decode failure returns null instead of a partial array.
			return null;
		}
	}

	/** Replaces the PLTE chunk data of a rebuilt frame with the palette from
	    the frame's own "PLT" chunk appended after IEND, then writes the CRC32
	    of the PLTE chunk (type and data) after the copied palette.

	    @param frameData the rebuilt PNG data to patch
	    @param frame the frame index to use as palette source */
	private void copyFramePalette(byte[] frameData, int frame) {
		try {
			int plteIdx = 0, dataLen = 0, offset = 0;
			for (int i = 0; i < frameData.length; i++) {
				if (frameData[i] == (byte) 'P' && frameData[i + 1] == (byte) 'L' && frameData[i + 2] == (byte) 'T'
						&& frameData[i + 3] == (byte) 'E') {
					plteIdx = i + 4;
					break;
				}
			}
			// This is the big-endian chunk length stored 8 bytes before the chunk data, in the
			// length field before the "PLTE" type.
			dataLen = ((frameData[plteIdx - 8] & 0xff) << 24)
					| ((frameData[plteIdx - 7] & 0xff) << 16)
					| ((frameData[plteIdx - 6] & 0xff) << 8)
					| ((frameData[plteIdx - 5] & 0xff));
			// Searches from the end because the per-frame "PLT" chunk is appended after IEND.
			for (int i = frameData.length; i > 0; i--) {
				if (frameData[i - 3] == (byte) 'P' && frameData[i - 2] == (byte) 'L' && frameData[i - 1] == (byte) 'T'
						&& frameData[i] == frame) {
					// The palette data starts right after the 4-byte tag "PLT" plus the frame
					// byte.
					offset = i + 1;
					break;
				}
			}
			int i2;
			for (i2 = 0; i2 < dataLen; ++i2) {
				frameData[plteIdx + i2] = frameData[offset + i2];
			}
			// Steps back onto the chunk type so it is included in the CRC.
			plteIdx -= 4;
			int crc = 0xffffffff;
			final int tableSize = 256;
			int[] table = new int[tableSize];
			// Builds the standard reflected CRC-32 table, used the same way as
			// java.util.zip.CRC32.
			for (int t = 0; t < tableSize; t++) {
				int c = t;
				for (int k = 0; k < 8; k++) {
					if (1 == (c & 1)) {
						c = 0xEDB88320 ^ (c >>> 1);
					} else {
						c >>>= 1;
					}
				}
				table[t] = c;
			}
			// The CRC covers the 4-byte "PLTE" type plus the palette data, but not the length
			// field, as PNG requires.
			for (int b = plteIdx; b < dataLen + 4 + plteIdx; b++) {
				crc = table[(crc ^ frameData[b]) & 0xff] ^ (crc >>> 8);
			}
			crc = crc ^ 0xffffffff;
			// These four bytes sit right after the copied palette; i2 equals dataLen once the loop
			// above finishes.
			frameData[plteIdx + i2 + 4 + 0] = (byte) (crc >>> 24);
			frameData[plteIdx + i2 + 4 + 1] = (byte) (crc >> 16);
			frameData[plteIdx + i2 + 4 + 2] = (byte) (crc >> 8);
			frameData[plteIdx + i2 + 4 + 3] = (byte) (crc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Builds PNG bytes for a single frame from the packed data.
	    Writes the PNG signature and the IHDR length/type, then copies the
	    packed data from offset 32, XOR-decoding the IHDR data, the IDAT data
	    and the PLTE data, and appends IEND.  If the frame has its own "PLT"
	    palette chunk, that chunk is appended decoded after IEND.

	    @param blob packed data
	    @param frame frame index to extract
	    @param paletteCount number of extra palette chunks (last byte of the data) */
	private static byte[] rebuildPngData(byte[] blob, int frame, int paletteCount) {
		// Locate the frame's palette chunk and the end of the shared image data
		int startMarker = 0, endMarker = 0, idatStart = 0, plteStart = 0, hasOwnPalette = 0;
		// Without extra palettes there is no chunk to append, and everything except the final
		// count byte is image data.
		if (paletteCount == 0) {
			endMarker = blob.length - 1;
		} else {
			// Scans backwards, so the last match in the loop is the lowest offset. The chunk
			// tagged 1 marks where the shared data ends, and the chunk tagged paletteCount stops the
			// scan at once.
			for (int i = blob.length; i > 32; --i) {
				if (blob[i - 3] == (byte) 'P' && blob[i - 2] == (byte) 'L' && blob[i - 1] == (byte) 'T'
						&& blob[i] == frame) {
					startMarker = i - 3;
					hasOwnPalette = 1;
				}
				if (blob[i - 3] == (byte) 'P' && blob[i - 2] == (byte) 'L' && blob[i - 1] == (byte) 'T'
						&& 1 == blob[i]) {
					endMarker = i - 3;
				}
				if (blob[i - 3] == (byte) 'P' && blob[i - 2] == (byte) 'L' && blob[i - 1] == (byte) 'T'
						&& paletteCount == blob[i]) {
					endMarker = i - 3;
					break;
				}
			}
		}
		for (int j = 0; j < blob.length; j++) {
			if (blob[j] == (byte) 'I' && blob[j + 1] == (byte) 'D' && blob[j + 2] == (byte) 'A'
					&& blob[j + 3] == (byte) 'T') {
				idatStart = j + 4;
				break;
			}
		}
		for (int n = 0; n < blob.length; n++) {
			if (blob[n] == (byte) 'P' && blob[n + 1] == (byte) 'L' && blob[n + 2] == (byte) 'T'
					&& blob[n + 3] == (byte) 'E') {
				plteStart = n + 4;
				break;
			}
		}
		int idatLen = ((blob[idatStart - 8] & 0xff) << 24)
				| ((blob[idatStart - 7] & 0xff) << 16)
				| ((blob[idatStart - 6] & 0xff) << 8)
				| ((blob[idatStart - 5] & 0xff));
		int plteLen = ((blob[plteStart - 8] & 0xff) << 24)
				| ((blob[plteStart - 7] & 0xff) << 16)
				| ((blob[plteStart - 6] & 0xff) << 8)
				| ((blob[plteStart - 5] & 0xff));
		byte[] pngSig = new byte[]{(byte) -119, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26,
				(byte) 10};
		byte[] iendChunk = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 73, (byte) 69, (byte) 78,
				(byte) 68, (byte) -82, (byte) 66, (byte) 96, (byte) -126};
		byte[] ihdrChunk = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 13, (byte) 73, (byte) 72, (byte) 68,
				(byte) 82};
		// Size example: with 3 palette chunks and a 48-byte palette, two of the three 52-byte
		// chunks (4-byte tag plus data) are dropped, so the buffer is blob.length - 104. The
		// header and IEND bytes written take roughly the space of the length prefix and skipped
		// bytes.
		byte[] result = new byte[blob.length - (paletteCount - 1) * (plteLen + 4)];
		int outPos = 0;
		for (int k = 0; k < pngSig.length; k++) {
			result[outPos] = pngSig[k];
			outPos += 1;
		}
		for (int k = 0; k < ihdrChunk.length; k++) {
			result[outPos] = ihdrChunk[k];
			outPos += 1;
		}
		// Copying starts at offset 32 and stops at endMarker, so any trailing PLT chunks are left
		// out here. Only the frame's own chunk is appended after IEND.
		for (int k = 32; k < endMarker; k++) {
			// Offsets 32 to 48 are the 17 bytes of IHDR data and CRC, which use their own XOR key.
			// The IDAT and PLTE ranges use separate keys, and all other bytes are copied as
			// stored.
			if (k < 49) {
				result[outPos] = (byte) (0x77 ^ blob[k]);
			} else if (k >= idatStart && k < idatStart + idatLen) {
				result[outPos] = (byte) (0x5b ^ blob[k]);
			} else if (k >= plteStart && k < plteStart + plteLen) {
				result[outPos] = (byte) (0x9c ^ blob[k]);
			} else {
				result[outPos] = blob[k];
			}
			outPos += 1;
		}
		for (int k = 0; k < iendChunk.length; k++) {
			result[outPos] = iendChunk[k];
			outPos += 1;
		}
		if (hasOwnPalette != 0) {
			for (int k = startMarker; k < startMarker + plteLen + 4; k++) {
				if (k < startMarker + 4) {
					result[outPos] = blob[k];
				} else {
					result[outPos] = (byte) (0x9c ^ blob[k]);
				}
				outPos += 1;
			}
		}
		return result;
	}
}
