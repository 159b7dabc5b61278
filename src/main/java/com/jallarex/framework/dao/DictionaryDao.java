/*
 * Maintains dictionary entries in JF_DICTIONARY, a tree linked by PARENT_ID, through
 * SystemBaseDAO. Reads skip rows with DELETE_BIT 1, and delete sets that bit instead of removing
 * rows. The code lookup is the one query built by splicing a quoted literal, escaped by
 * escapeLiteral.
 */
package com.jallarex.framework.dao;

import com.jallarex.framework.entity.Dictionary;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

@Repository
public class DictionaryDao {
	@Autowired
	private SystemBaseDAO systemBaseDAO;
	
	/**
	 * 查询所有的字典信息
	 */
	public List<Map<String,Object>> queryAll() throws DataAccessException {
		String sql = "SELECT T.* FROM JF_DICTIONARY T WHERE T.DELETE_BIT=0 order by sort_id ";
		return systemBaseDAO.query(sql);
	}
	
	public List<Map<String,Object>> queryDistinctParent() throws DataAccessException{
		// Lists each parent id that has at least one live child, leaving out '0'.
		String sql = "SELECT DISTINCT(T.PARENT_ID) FROM JF_DICTIONARY T WHERE T.DELETE_BIT=0 AND T.PARENT_ID <> '0' ";
		return systemBaseDAO.query(sql);
	}
	
	public void save(Dictionary dict) throws DataAccessException{
		long nextVal = systemBaseDAO.getNextId("JF_DICTIONARY", "ID");
		// The id comes from getNextId; new entries always start live with DELETE_BIT 0.
		String sql = "INSERT INTO JF_DICTIONARY(ID,NAME,PARENT_ID,DELETE_BIT,CODE,SORT_ID) VALUES(?,?,?,0,?,?)";
		systemBaseDAO.update(sql, String.valueOf(nextVal), dict.getName(), dict.getParent_id(), dict.getCode(),
				dict.getSort_id());
	}
	
	public void update(Dictionary dict) throws DataAccessException{
		// PARENT_ID is not updated, so an entry cannot be moved to another parent here.
		String sql = "UPDATE JF_DICTIONARY T SET T.NAME = ?, T.CODE=?, T.SORT_ID=? WHERE T.ID = ? ";
		systemBaseDAO.update(sql, dict.getName(), dict.getCode(), dict.getSort_id(), dict.getId());
	}
	
	public void delete(String nodeId) throws DataAccessException{
		// Marks the node and its direct children deleted; grandchildren keep DELETE_BIT 0. The
		// same id is bound to both placeholders.
		String sql = " update jf_dictionary t set t.delete_bit = 1 where t.parent_id = ? or t.id = ?";
		systemBaseDAO.update(sql, nodeId, nodeId);
	}
	
	public int queryDictByCode(String code)
	{
		// Counts live entries with this code; 0 means no live entry has it.
		String sql = "SELECT COUNT(T.ID) COUNT FROM JF_DICTIONARY T WHERE T.DELETE_BIT = 0 AND CODE = '" + escapeLiteral(code) + "'";
		return systemBaseDAO.queryForInt(sql);
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
