package meltera.rt;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** One resource pack file, read whole: an absolute file path, or an asset path. */
public class IRes {
	public int id;
	public byte[] data;

	public IRes(String path, boolean fromAssets) throws IOException {
		InputStream in = fromAssets ? IVal.context.getAssets().open(path) : new FileInputStream(path);
		data = in.readAllBytes();
		in.close();
	}

	public byte[] getFile(int offset, int length) throws IOException {
		return Arrays.copyOfRange(data, offset, offset + length);
	}
}
