/*
 * Builds an array of every shop name read from the stored shop list, using a shared static list
 * only as scratch space.
 */
package so.zudui.constants;

import java.util.ArrayList;
import java.util.List;

import so.zudui.entity.Shops;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.ListAndArrayConversionUtil;

/**
 * 获取所有数据中的场馆名称，以数组形式供各个界面使用
 */
public class ShopsName {

	public static List<String> shopsNameList = new ArrayList<String>();
	
	public static String[] getShopsNameArray(){
		//从数据库中取数据
		List<Shops.Shop> shopsList = EntityTableUtil.getShopsList();
		//向临时的列表中添加数据
		for(Shops.Shop shop:shopsList){
			shopsNameList.add(shop.getName());
		}
		//将列表数据转换成数组返回存储
		String[] shopsNameArray = ListAndArrayConversionUtil.listToArray(shopsNameList);
		
		//清空列表，只是临时存储一下数据而已
		shopsNameList.clear();
		
		return shopsNameArray;
	}
}
