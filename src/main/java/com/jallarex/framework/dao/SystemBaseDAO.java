/*
 * Wraps Spring's JdbcTemplate so most statements are logged at info level before they run, and
 * adds helpers for Oracle ROWNUM paging, row counts and max-plus-one IDs. The class-level
 * @Transactional joins a running transaction or starts one, and rolls back on exceptions matching
 * DataAccessException or Exception. For paging, pageParamsProcess turns page and rows strings into
 * startNum and pageSize, formatterPagSql wraps a query with them, and countQueryNum counts the
 * whole query's rows.
 */
package com.jallarex.framework.dao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 *JdbcTemplate 封装类
 */
@Repository
@Transactional(
		propagation = Propagation.REQUIRED, rollbackForClassName = {
		"DataAccessException", "Exception"
})
public class SystemBaseDAO {
	
	// Each wrapper logs only the SQL text, never the bound parameters.
	private static Logger logger = Logger.getLogger(SystemBaseDAO.class);
	
	@Autowired
	protected JdbcTemplate jdbcTemplate;
	
	public JdbcTemplate getJdbcTemplate() {
		return this.jdbcTemplate;
	}

	/**
	 * spring的jdbc API的简单封装
	 * @param sql
	 * @return List<Map<String,Object>>
	 * @throws DataAccessException
	 */
	public List<Map<String, Object>> query(String sql) throws DataAccessException {
		logger.info(new StringBuilder("SQL:[ ").append(sql).append(" ]").toString());
		return jdbcTemplate.queryForList(sql);
	}
	
	/**
	 * spring的jdbc API的简单封装
	 * @param sql
	 * @param params 可变参数
	 * @return List<Map<String,Object>>
	 * @throws DataAccessException
	 */
	public List<Map<String, Object>> query(String sql, Object...params) throws DataAccessException {
		logger.info(new StringBuilder("SQL:[ ").append(sql).append(" ]").toString());
		return jdbcTemplate.queryForList(sql, params);
	}
	
	/**
	 * spring的jdbc API的简单封装
	 * @param sql
	 * @return void
	 * @throws DataAccessException
	 */
	public void update(String sql) throws DataAccessException {
		logger.info(new StringBuilder("SQL:[ ").append(sql).append(" ]").toString());
		jdbcTemplate.update(sql);
	}
	
	/**
	 * spring的jdbc API的简单封装
	 * @param sql
	 * @param params
	 * @return void
	 * @throws DataAccessException
	 */
	public void update(String sql, Object...params) throws DataAccessException {
		logger.info(new StringBuilder("SQL:[ ").append(sql).append(" ]").toString());
		jdbcTemplate.update(sql, params);
	}
	
	/**
	 * spring的jdbc API的简单封装
	 * @param sqls
	 * @return void
	 * @throws DataAccessException
	 */
	public void batchUpdate(String[] sqls) throws DataAccessException {
		logger.info(new StringBuilder("batchUpdateSQL:[ ").append(Arrays.toString(sqls)).append(" ]").toString());
		jdbcTemplate.batchUpdate(sqls);
	}
	
	public void batchUpdate(String sql, BatchPreparedStatementSetter bpss) throws DataAccessException {
		logger.info(new StringBuilder("batchUpdateSQL:[ ").append(sql).append(" ]").toString());
		jdbcTemplate.batchUpdate(sql,bpss);
	}
	
	/**
	 * spring的jdbc API的简单封装
	 * @param sql
	 * @return Map<String,Object>
	 * @throws DataAccessException
	 */
	public Map<String, Object> find(String sql) throws DataAccessException {
		logger.info(new StringBuilder("SQL:[ ").append(sql).append(" ]").toString());
		SqlRowSet rowset=jdbcTemplate.queryForRowSet(sql);
		// The SQL runs twice, first as a row set just to test for a row, so an empty result gives
		// null instead of an exception; queryForMap still throws when more than one row comes
		// back.
		if(rowset!=null && rowset.next()){
			return jdbcTemplate.queryForMap(sql);
		}
		return null;
	}
	
	/**
	 * 分页sql处理
	 * @param src
	 * @param startNum
	 * @param pageSize
	 * @return String
	 */
	public  String formatterPagSql(String src, int startNum,int pageSize){
		StringBuffer sql = new StringBuffer("");
		// Null or empty input yields an empty string, not a query.
		if(src==null || "".equals(src)){
			return sql.toString();
		}
		// The inner select keeps the first startNum+pageSize rows and numbers them as RN, and the
		// outer one drops RN up to startNum; startNum 20 with pageSize 10 returns rows 21 to 30 of
		// the source order.
		sql.append(new StringBuilder("SELECT * FROM( ")
		   .append("SELECT A.*, ROWNUM RN ").append("FROM (")
		   .append(src).append(") A WHERE ROWNUM <= ").append(startNum+pageSize)
		   .append(" )WHERE RN >").append(startNum).append(" ").toString());
		return sql.toString();
	}
	
	/**
	 * 返回查询sql的记录数
	 * @param sql
	 * @return int
	 * @throws DataAccessException
	 */
	public int countQueryNum(String sql) throws DataAccessException {
		logger.info(new StringBuilder("SQL:[ ").append(sql).append(" ]").toString());
		StringBuffer countSql = new StringBuffer("");
		// The SQL is logged before this check, so a null query is logged as null and then counted
		// as 0.
		if(sql==null||"".equals(sql))
			return 0;

		// Wrapping the query as a subquery lets COUNT(*) count its rows whatever its select list;
		// WHERE 1=1 filters nothing.
		countSql.append(
					new StringBuilder("SELECT COUNT(*) ")
					.append("FROM (").append(sql)
					.append(") t WHERE 1=1")
					.toString());
		return jdbcTemplate.queryForInt(countSql.toString());
	}
	
	/**
	 * 分页查询解析分页参数
	 * @param page
	 * @param rows
	 * @return Map
	 */
	public Map<String, Integer> pageParamsProcess(String page,String rows){
		// A missing page means 1 and missing rows means 10; text that is not an integer throws
		// NumberFormatException. Page 3 with rows 20 gives startNum 40.
		int currentPage=Integer.parseInt((page == null || "".equals(page)) ? "1"
				: page);
		int pageSize=Integer.parseInt((rows == null || "".equals(rows)) ? "10"
				: rows);
		int startNum=(currentPage-1)*pageSize;
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("startNum", startNum);
		map.put("pageSize", pageSize);
		return map;
	}
	
	/**
	 * 返回查询sql
	 * @param sql
	 * @return int
	 * @throws DataAccessException
	 */
	public int queryForInt(String sql) throws DataAccessException {
		// Unlike the wrappers above, this runs unlogged and returns 0 for a null or empty query.
		if(null == sql || "".equals(sql))
			return 0;
		return jdbcTemplate.queryForInt(sql);
	}
	
	/**
	 * 获取表ID列
	 * @param tableName
	 * @param field
	 * @return Long
	 * @throws DataAccessException
	 */
	public long getNextId(String tableName,String field) throws DataAccessException {
		long result = 0L;
		if(tableName==null || field==null || "".equals(tableName) || "".equals(field)){
			return result;
		}
		// TO_NUMBER makes MAX compare numerically, so an ID of 10 outranks 9 even when the column
		// holds text; the table and field names go into the SQL text as given.
		String sql = new StringBuilder(" select max(to_number(t.")
												.append(field).append(")) from ")
												.append(tableName).append(" t ")
												.toString();
		result = jdbcTemplate.queryForLong(sql);
		// A maximum of 41 gives 42; on an empty table MAX is null, which queryForLong turns into
		// 0, so the first ID is 1.
		result++;
		return result;
	}
	
	/**
	 * 生成表行号
	 * @param tableName
	 * @param field
	 * @return int
	 * @throws DataAccessException
	 */
	public int getNextRowId(String tableName,String field) throws DataAccessException {
		// Same max-plus-one rule as getNextId, but logged first and returned as an int.
		int result = 0;
		if(tableName==null || field==null || "".equals(tableName) || "".equals(field)){
			return result;
		}
		String sql = new StringBuilder("SELECT MAX(TO_NUMBER(T.").append(field).append(")) ")
												.append("FROM ").append(tableName).append(" T").toString();
		logger.info(new StringBuilder("SQL:[ ").append(sql).append(" ]").toString());
		result = jdbcTemplate.queryForInt(sql);
		result++;
		return result;
	}
}
