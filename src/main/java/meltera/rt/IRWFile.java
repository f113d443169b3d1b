package meltera.rt;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Reads the game's data format: little-endian int32; a string is an int32 byte length then UTF-8. */
public class IRWFile {
	private final ByteBuffer buf;

	public IRWFile(InputStream in) throws IOException {
		this(in.readAllBytes());
	}

	public IRWFile(byte[] data) throws IOException {
		buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}

	public int readInt32() {
		return buf.getInt();
	}

	public String readString() {
		byte[] b = new byte[readInt32()];
		buf.get(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	/** The header string (a valid list gives "CDLIST"). */
	public String readMs() throws IOException {
		return readString();
	}

	public static void writeFile(String path, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
