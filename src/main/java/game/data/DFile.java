/*
 * Reads one resource-table entry, whose fields must appear in the stream as name, pack id, offset,
 * length.
 */
package game.data;

import meltera.rt.IRWFile;

public class DFile {
	public String name;// 文件名
	public int from;// 资源包id
	public int point;// 起始位置
	public int length;// 长度

	public DFile(IRWFile read) {
		this.name = read.readString();
		this.from = read.readInt32();
		this.point = read.readInt32();
		this.length = read.readInt32();
	}
}
