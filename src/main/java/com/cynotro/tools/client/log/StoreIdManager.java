package com.cynotro.tools.client.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取用户行为日志，每条记录为 "step,date,activity;"
 */
public class StoreIdManager {

	/**
	 * Only the first line is read: records after a newline are ignored. Any exception, or a null
	 * stream, returns the records parsed so far, possibly none.
	 */
	public static List<StoreId> loadFrom(InputStream is) {
		List<StoreId> storeList = new ArrayList<StoreId>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is));
			String str = reader.readLine();
			if (str != null) {
				for (String record : str.split(";")) {
					// A record without exactly three fields is skipped. That covers the empty
					// piece after a trailing ';' and any field holding a comma.
					String[] fields = record.split(",");
					if (fields.length == 3) {
						storeList.add(new StoreId(fields[0], fields[1], fields[2]));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return storeList;
	}
}
