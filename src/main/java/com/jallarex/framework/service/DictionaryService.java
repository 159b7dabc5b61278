/*
 * Serves dictionary entries. findAllDict turns the DAO's flat rows into a nested tree through
 * arrayToTree. The other methods pass edits and lookups to DictionaryDao, or fetch the children of
 * a given code through JdbcTemplate. The class-level @Transactional wraps each public method in a
 * transaction that rolls back on unchecked exceptions by default.
 */
package com.jallarex.framework.service;

import com.jallarex.framework.dao.DictionaryDao;
import com.jallarex.framework.entity.Dictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DictionaryService {

	@Autowired
	private DictionaryDao		dictionaryDao;
	
	@Autowired
	protected JdbcTemplate jdbcTemplate;

	public List<Map<String, Object>> findAllDict() throws Exception {
		List<Map<String, Object>> src = dictionaryDao.queryAll();
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		int length=src.size();
		for(int i=0;i<length;i++){
			Map<String, Object> map = src.get(i);
			// Parsing ID and PARENT_ID into Integer lets arrayToTree match them, because equals
			// also compares types, so Integer 0 never equals a Long or a string 0. A null or
			// non-numeric id throws here. The DAO's maps are changed in place.
			map.put("ID", Integer.parseInt(map.get("ID").toString()));
			map.put("_parentId", Integer.parseInt(map.get("PARENT_ID").toString()));
			data.add(map);
		}
		// Rows whose parent is 0 become the roots.
		return arrayToTree(data, 0, "ID", "_parentId", "children");
	}

	// 根据字典父ID查询全部子节点
	public List<Map<String, Object>> arrayToTree(List<Map<String, Object>> list, Object rootNodeParentId, String idField, String parentField, String childrenField) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.size(); i++) {
			// Each call scans the whole list, so the tree costs about the square of the row count.
			// A null parent value throws NullPointerException. A parent cycle, such as an id that
			// is its own parent, recurses until the stack overflows.
			if (list.get(i).get(parentField).equals(rootNodeParentId)) {
				// The row is copied, so adding children leaves the input maps untouched, but the
				// copy is shallow.
				Map<String, Object> obj = new HashMap<String, Object>(list.get(i));
				Object id = list.get(i).get(idField);

				List<Map<String, Object>> temp = arrayToTree(list, id, idField, parentField, childrenField);
				// Leaves get no children key at all. For example, rows (1,0),(2,1),(3,0) give [{1,
				// children [{2}]}, {3}].
				if (temp.size() > 0) {
					obj.put(childrenField, temp);
				}
				result.add(obj);
			}

		}
		return result;

	}

	public void createDict(Dictionary dict) throws Exception {
		dictionaryDao.save(dict);
	}

	public void modifyDic(Dictionary dict) throws Exception {
		dictionaryDao.update(dict);
	}

	public void removeDict(String nodeId) throws Exception {
		dictionaryDao.delete(nodeId);
	}

	/**
	 * 查询字典代码是否存在
	 * 
	 * @param code
	 * @return
	 */
	public int checkdicCode(String code) throws Exception {
		return dictionaryDao.queryDictByCode(code);
	}
	
	/**
	 * 根据字典项父编码查询子节点。
	 * @param code
	 * @return
	 */
	public List<Map<String, Object>> queryDictionaryByParentCode(String code){
		// The = subquery needs code to match at most one entry. The database raises an error if
		// several match, and no rows come back if none does.
		String sql = " select * from jf_dictionary where parent_id = (select id from jf_dictionary where code = ?) order by sort_id ";
		return jdbcTemplate.queryForList(sql,new Object[]{code});
	}

}
