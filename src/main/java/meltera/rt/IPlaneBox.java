package meltera.rt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import meltera.root.shape.IPlane;

/** The top-level planes, drawn in ascending z. Safe to change from any thread. */
public class IPlaneBox {
	private final ArrayList<IPlane> list = new ArrayList<IPlane>();

	public synchronized void add(IPlane p) {
		list.add(p);
	}

	public synchronized void Remove(IPlane p) {
		list.remove(p);
	}

	/** Stable sort by z: equal z keeps the order of adding. */
	public synchronized void set_zs() {
		Collections.sort(list, new Comparator<IPlane>() {
			@Override
			public int compare(IPlane a, IPlane b) {
				return Integer.compare(a.z, b.z);
			}
		});
	}

	synchronized IPlane[] planes() {
		return list.toArray(new IPlane[0]);
	}
}
