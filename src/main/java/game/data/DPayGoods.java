/*
 * One purchasable product, read from the login data's payGoods array.
 */
package game.data;

import org.json.JSONObject;

public class DPayGoods {
	public int id;// 商品ID
	public String name;// 商品名字
	public int price;// 价格（元）

	public DPayGoods(JSONObject obj) {
		try {
			this.id = obj.getInt("id");
			this.name = obj.getString("name");
			this.price = obj.getInt("price");
		} catch (Exception e) {
		}
	}
}
