/*
 * Reads and writes department rows in jf_dept, and reads the department-user links in
 * jf_dept_user, all through the injected SystemBaseDAO. Deletion only sets delete_bit to 1, so
 * queryAll and checkGldept filter on delete_bit = 0 to hide removed rows. queryManagedDept and
 * checkGldept splice the user id into their SQL as a quoted literal after escapeLiteral, then copy
 * each result map into a new Dept.
 */
package com.jallarex.framework.dao;

import com.jallarex.framework.entity.Dept;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

@Repository
public class DeptDao {
	@Autowired
	private SystemBaseDAO systemBaseDAO;
	
	public void save(Dept dept) throws DataAccessException{
		// The id comes from getNextId on JF_DEPT.ID and is written back into dept before the
		// insert, so the caller holds the stored id afterwards.
		long rowno = systemBaseDAO.getNextId("JF_DEPT", "ID");
		dept.setId(String.valueOf(rowno));
		// No column list is given, so the six values are matched by position to the table's column
		// order: id, parent_id, layer, name, sort_id, delete_bit.
		String sql = "insert into jf_dept values(?,?,?,?,?,?)";
		systemBaseDAO.update(sql, String.valueOf(rowno), dept.getParent_id(), dept.getLayer(), dept.getName(),
				dept.getSort_id(), dept.getDelete_bit());
	}
		
	public List<Map<String,Object>> queryAll() throws DataAccessException{
		 // Oracle tree walk from the rows whose parent_id is '0', down by parent_id, with each
		 // parent before its children and siblings ordered by sort_id. The delete_bit filter drops
		 // rows after the walk and does not prune their descendants.
		 String sql= " select d.*  from jf_dept d  where d.delete_bit = 0 "
			 + " start with parent_id = '0'  connect by prior id = parent_id  order siblings by d.sort_id ";
		 return systemBaseDAO.query(sql);
	}
	
	public void delete(String dpId) throws DataAccessException{
		// Soft delete: the row stays, and child departments are not touched.
		String sql = " update jf_dept a set a.delete_bit=1 where id=? ";
		systemBaseDAO.update(sql, dpId);
	}
	
	public void update(Dept dept) throws DataAccessException{
		// delete_bit is not changed here; id only selects the row.
		String sql = "update jf_dept set parent_id=?,layer=?,name=?,sort_id=? where id=? ";
		systemBaseDAO.update(sql, dept.getParent_id(), dept.getLayer(), dept.getName(), dept.getSort_id(),
				dept.getId());
	}
	
	
	public List<Dept> queryManagedDept(String userId) throws DataAccessException{
		List<Dept> depts=new ArrayList<Dept>();
		// Only links with dept_type 1 and delete_bit 0 count.
		String sql = new StringBuilder(" select a.*  from jf_dept a,jf_dept_user b ")
        .append(" where a.id = b.dept_id ")
        .append(" and b.dept_type = 1 ")
        .append(" and b.user_id = '").append(escapeLiteral(userId)).append("' ")
        .append(" and b.delete_bit = 0 ").toString();
		List<Map<String, Object>> data=systemBaseDAO.query(sql);
		for (Map<String, Object> map : data) {
			Dept dept=new Dept();
			// Keys are the upper-case column names; a null ID, NAME, PARENT_ID, SORT_ID or LAYER
			// throws NullPointerException on toString.
			dept.setId(map.get("ID").toString());
			dept.setName(map.get("NAME").toString());
			dept.setParent_id(map.get("PARENT_ID").toString());
			dept.setSort_id(map.get("SORT_ID").toString());
			dept.setLayer(map.get("LAYER").toString());
			Object bit=map.get("DELETE_BIT");
			// A missing DELETE_BIT becomes 0; a value of 1 parses to 1.
			int intBit=bit==null?0:Integer.parseInt(bit.toString());
			dept.setDelete_bit(intBit);
			depts.add(dept);
		}
		return depts;
	}
	
	public List<Dept> checkGldept (String userId) throws DataAccessException{
		List<Dept> depts=new ArrayList<Dept>();
		// Returns live departments except those linked to the user with dept_type 0, highest
		// sort_id first.
		String sql = "select * from jf_dept where delete_bit=0 "
				+ "and id not in(select dept_id from jf_dept_user where user_id='" + escapeLiteral(userId)
				+ "' and dept_type=0) "
				+ "order by sort_id desc";
		List<Map<String, Object>> data=systemBaseDAO.query(sql);
		for (Map<String, Object> map : data) {
			Dept dept=new Dept();
			dept.setId(map.get("ID").toString());
			dept.setName(map.get("NAME").toString());
			dept.setParent_id(map.get("PARENT_ID").toString());
			dept.setSort_id(map.get("SORT_ID").toString());
			dept.setLayer(map.get("LAYER").toString());
			Object bit=map.get("DELETE_BIT");
			int intBit=bit==null?0:Integer.parseInt(bit.toString());
			dept.setDelete_bit(intBit);
			depts.add(dept);
		}
		return depts;
		
	}

	/**
	 * Doubles each single quote, so a'b becomes a''b inside a quoted literal; null stays null and
	 * a StringBuilder then appends it as the text null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
