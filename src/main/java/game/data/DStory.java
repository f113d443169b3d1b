/*
 * Story data read from a binary file: a name, then a count of maps, each with a name, an id and a
 * counted list of events. Each event holds a code and its string arguments. findMap looks a map up
 * by id, and the no-argument constructor leaves maps null.
 */
package game.data;

import meltera.rt.IRWFile;

import java.util.ArrayList;
import java.util.List;

public class DStory {
	public class DEvent {
		public int Code;
		public int Argc;
		public String[] Argv;

		public DEvent(IRWFile read) {
			Code = read.readInt32();
			Argc = read.readInt32();
			// Argv gets exactly Argc slots, filled in read order.
			this.Argv = new String[Argc];
			for (int i = 0; i < Argc; i++) {
				this.Argv[i] = read.readString();
				// For codes other than 100, 101 and 215, backslashes become forward slashes.
				if (this.Code != 100 && this.Code != 215 && this.Code!=101) {
					this.Argv[i] = this.Argv[i].replace('\\', '/');
				}
				if (this.Code == 100) {
					// For code 100 the regex matches a literal backslash followed by n, and each
					// such pair is removed.
					this.Argv[i] = this.Argv[i].replaceAll("\\\\n", "");
				}
			}
		}
		
		public DEvent(int code,int indent,int argc,String[] argv){
			this.Code = code;
			this.Argc = argc;
			this.Argv = argv;
		}
	}

	public class DMapInfo {
		public String Name;
		public int Id;
		public DEvent[] Events;

		public DMapInfo(IRWFile read) {
			Name = read.readString();
			Id = read.readInt32();
			int event_num = read.readInt32();
			Events = new DEvent[event_num];
			for (int i = 0; i < event_num; i++) {
				Events[i] = new DEvent(read);
			}
		}
	}

	public String pName;
	public List<DMapInfo> maps;

	public DStory() {

	}

	public DStory(IRWFile read) {
		pName = read.readString();
		int length = read.readInt32();
		this.maps = new ArrayList<DMapInfo>();
		for (int i = 0; i < length; i++) {
			this.maps.add(new DMapInfo(read));
		}
	}

	public DMapInfo findMap(int id) {
		for (DMapInfo map : this.maps) {
			if (map.Id == id) {
				return map;
			}
		}
		return null;
	}

}
