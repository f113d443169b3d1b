/*
 * Reads a resource index tagged CDLIST that maps file names to a source id, offset and length. It
 * then builds the pack list from every file in the update folder under RV.SDPath, plus the
 * built-in pack/resdata.r. get returns a named entry's bytes and getPL returns its pack, offset
 * and length, both through findRes. If the tag differs, list and res stay null.
 */
package game.data;

import meltera.rt.IRWFile;
import meltera.rt.IRes;

import game.root.RV;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DFileList {
	public int var;
	public int size;
	public List<DFile> list;

	public DFileList(IRWFile read) throws IOException {
		String ms = read.readMs();
		if (ms.equals("CDLIST")) {
			this.var = read.readInt32();
			this.size = read.readInt32();
			this.list = new ArrayList<DFile>();
			for (int i = 0; i < size; i++) {
				list.add(new DFile(read));
			}
			res = new ArrayList<IRes>();
			String path = RV.SDPath + "update/";
			String[] strs = new File(path).list();
			// A folder not made yet holds no update files.
			if (strs == null)
				strs = new String[0];
			for(int i = 0;i<strs.length;i++){
				// Keeps only the digits of a name such as "patch_3.r", giving "3", which becomes
				// that pack's id.
				String m = strs[i].replaceAll("[a-z]+_(\\d+).r", "$1");
				int temp = Integer.valueOf(m);
				IRes r = new IRes(path+strs[i],false);
				r.id = temp;
				res.add(r);
			}
			// Added after the update packs; findRes returns the first id match, so an update pack
			// with the same id wins.
			res.add(new IRes("pack/resdata.r",true));
		}
		
	}

	/**
	 * Returns the first entry with that name, or null when no entry matches.
	 */
	public byte[] get(String name) throws IOException {
		for (DFile file : list) {
			if (file.name.equals(name)) {
				return findRes(file.from).getFile(file.point, file.length);
			}
		}
		return null;
	}
	
	public Object[] getPL(String name) throws IOException {
		for (DFile file : list) {
			if (file.name.equals(name)) {
				return new Object[]{findRes(file.from),file.point,file.length};
			}
		}
		return null;
	}
	
	private List<IRes> res;

	// 找不到对应id时退回到id为0的资源
	private IRes findRes(int id){
		for(IRes r : res){
			if(r.id==id){
				return r;
			}
		}
		for(IRes r : res){
			if(r.id==0){
				return r;
			}
		}
		// Reached only when neither the id nor id 0 is present.
		return null;
	}
}
