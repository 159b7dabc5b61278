/*
 * Stores and reads per-instance parameters in JB_PROCINST_PARA, keyed by the jBPM flow number, and
 * queries jBPM 4 history tables for paged process lists. Parameterised statements go through
 * JdbcTemplate, while the two paged lists build SQL text with escaped literals and pass it to
 * SystemBaseDAO. Both paged methods follow one order: build the filtered SQL, turn page and rows
 * into a start row and page size, wrap the SQL for that page, run it, then count the unwrapped SQL
 * for the total.
 */
package com.jallarex.framework.dao;

import com.jallarex.framework.entity.ProcInstParaPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class JbpmFlowDetailsDao {
	@Autowired
	private HibernateTemplate hibernateTemplate;
	@Autowired
	private JdbcTemplate jdbcTemplate;
	@Autowired
	private SystemBaseDAO sysBaseDao;

	public void saveOrUpdateProcInstPara(ProcInstParaPojo paraPojo) throws DataAccessException {
		// Upsert keyed on FLOW_NO. A new flow stores all six values under a key from
		// F_GENERATE_KEY(). For an existing flow, START_MAN and TASK_DESCRIPTION are replaced;
		// APP_NO and the names stay.
		String sql = "MERGE INTO JB_PROCINST_PARA AA "
				+ "USING (SELECT F_GENERATE_KEY() PARA_ID,"
				+ "? FLOW_NO,"
				+ "? APP_NO,"
				+ "? PROCESS_DEF_NAME,"
				+ "? PROCESS_DEF_KEY,"
				+ "? START_MAN,"
				+ "? TASK_DESCRIPTION "
				+ "FROM DUAL) BB "
				+ "  ON (AA.FLOW_NO = BB.FLOW_NO) "
				+ " WHEN MATCHED THEN "
				+ "UPDATE SET AA.START_MAN        = BB.START_MAN,"
				+ "AA.TASK_DESCRIPTION = BB.TASK_DESCRIPTION "
				+ " WHEN NOT MATCHED THEN "
				+ "INSERT VALUES(BB.PARA_ID,"
				+ "BB.FLOW_NO,"
				+ "BB.APP_NO,"
				+ "BB.PROCESS_DEF_NAME,"
				+ "BB.PROCESS_DEF_KEY,"
				+ "BB.START_MAN,"
				+ "BB.TASK_DESCRIPTION)  ";
		// The array order must match the six placeholders: flow no, app no, definition name,
		// definition key, start man, description.
		jdbcTemplate.update(sql,new Object[]{ paraPojo.getFlowNo(),
				paraPojo.getAppNo(),
				paraPojo.getProcessDefName(),
				paraPojo.getProcessDefKey(),
				paraPojo.getStartMan(),
				paraPojo.getTaskDescription()
				});
	}
	
	public Map<String, Object> queryProcParaByFlowNo(String flowNo) throws DataAccessException {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT T.PARA_ID, T.FLOW_NO, T.APP_NO, T.PROCESS_DEF_NAME, ");
		sql.append("T.PROCESS_DEF_KEY, T.START_MAN, T.TASK_DESCRIPTION ");
		sql.append("  FROM JB_PROCINST_PARA T ");
		sql.append(" WHERE T.FLOW_NO = ?");
		// queryForMap expects exactly one row; none or several make JdbcTemplate throw
		// IncorrectResultSizeDataAccessException.
		return jdbcTemplate.queryForMap(sql.toString(), flowNo);
	}
	public Map<String, Object> queryProcParaByAppNo(String appNo) throws DataAccessException {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT T.PARA_ID, T.FLOW_NO, T.APP_NO, T.PROCESS_DEF_NAME, ");
		sql.append("T.PROCESS_DEF_KEY, T.START_MAN, T.TASK_DESCRIPTION ");
		sql.append("  FROM JB_PROCINST_PARA T ");
		sql.append(" WHERE T.APP_NO = ?");
		// Tolerates any number of matches: returns the first row in database order, or null when
		// none match.
		List<Map<String,Object>> list = jdbcTemplate.queryForList(sql.toString(), appNo);
		if(list.size()>0)
			return list.get(0);
		return null;
	}
	
	public Map<String,Object> queryProcessHist(String appNo,String flowType,String StartTime,String EndTime,String flowState,String startMan
			,String beyond
			,String processDefName
			,int rows
			,int page
			) throws DataAccessException {
		List<Map<String, Object>> pilist = new ArrayList<Map<String, Object>>();
		String sql = getQuerySql(appNo, flowType, StartTime, EndTime, flowState, startMan, beyond, processDefName);
		
		// Prints the unpaged SQL to standard output on every call.
		System.out.println("实例查询Sql:"+sql);
		// Page and rows are passed as strings; the returned map carries startNum and pageSize for
		// formatterPagSql.
		Map<String,Integer> map = sysBaseDao.pageParamsProcess(page+"", rows+"");
		Integer startNum = map.get("startNum");
		Integer pageSize = map.get("pageSize");
		
		String finalSql = sysBaseDao.formatterPagSql(sql.toString(),startNum,pageSize);
		pilist = sysBaseDao.query(finalSql);
		// Counted over the unpaged SQL, so total is the full match count while rows holds one
		// page.
		int count=sysBaseDao.countQueryNum(sql);
		Map<String,Object> data=new HashMap<String, Object>();
		data.put("rows", pilist);
		data.put("total", count);
		return data;
	}
	public Map<String,Object> queryProcessHistMy(String flowType,String StartTime,String EndTime,String flowState,String Man
			,int rows
			,int page
			) throws DataAccessException {
		List<Map<String, Object>> pilist = new ArrayList<Map<String, Object>>();
		// Unlike queryProcessHist, this is always restricted to one user's tasks and offers no app
		// no, start man, overdue or name filters.
		String sql = getQuerySqlMy(flowType, StartTime, EndTime,flowState, Man);

		Map<String,Integer> map = sysBaseDao.pageParamsProcess(page+"", rows+"");
		Integer startNum = map.get("startNum");
		Integer pageSize = map.get("pageSize");
		
		String finalSql = sysBaseDao.formatterPagSql(sql.toString(),startNum,pageSize);
		
		System.out.println("实例查询Sql:"+finalSql);
		
		pilist = sysBaseDao.query(finalSql);
		int count=sysBaseDao.countQueryNum(sql);
		Map<String,Object> data=new HashMap<String, Object>();
		data.put("rows", pilist);
		data.put("total", count);
		return data;
	}


	/**
	 * Each filter is added only when its argument is non-null and non-empty, string values are
	 * quoted after escapeLiteral, and ORDER BY A.START_ DESC always comes last.
	 */
	public String getQuerySql(String appNo, String flowType, String StartTime, String EndTime,
			String flowState, String startMan, String beyond, String processDefName) {
		StringBuilder sql = new StringBuilder();
		sql.append("\tSELECT A.PROCDEFID_,\t");
		sql.append("\t       A.STATE_,\t");
		sql.append("\t       TO_CHAR(A.START_, 'yyyy-MM-dd HH24:mi:ss') START_,\t");
		sql.append("\t       TO_CHAR(A.END_, 'yyyy-MM-dd HH24:mi:ss') END_,\t");
		sql.append("\t       '小时' CS,\t");
		// CURTASK is a fixed label for ended and cancel states; otherwise it joins the distinct
		// names of tasks whose execution id starts with the instance id, which also takes in child
		// executions.
		sql.append("\t       DECODE(A.STATE_,\t");
		sql.append("\t              'ended',\t");
		sql.append("\t              '已完成',\t");
		sql.append("\t              'cancel',\t");
		sql.append("\t              '终止',\t");
		sql.append("\t              (SELECT to_char(WM_CONCAT(DISTINCT T.NAME_)) FROM JBPM4_TASK T WHERE T.EXECUTION_ID_ LIKE A.ID_ || '%' )) CURTASK,\t");
		// ASSIGNEE_NAME is the live user whose login code is the assignee of the task whose
		// execution id equals the instance id exactly.
		sql.append("\t       (SELECT T.NAME\t");
		sql.append("\t          FROM JF_USER T\t");
		sql.append("\t         WHERE T.DELETE_BIT = 0\t");
		sql.append("\t           AND T.LOGIN_CODE =\t");
		sql.append("\t               (SELECT T.ASSIGNEE_\t");
		sql.append("\t                  FROM JBPM4_TASK T\t");
		sql.append("\t                 WHERE T.EXECUTION_ID_ = A.ID_)) ASSIGNEE_NAME,\t");
		sql.append("\t       (SELECT T.NAME\t");
		sql.append("\t          FROM JF_USER T\t");
		sql.append("\t         WHERE T.DELETE_BIT = 0\t");
		sql.append("\t           AND T.LOGIN_CODE = B.START_MAN) USERNAME,\t");
		sql.append("\t       '测试' PROCTYPE,\t");
		sql.append("\t       B.*\t");
		sql.append("  FROM JBPM4_HIST_PROCINST A, JB_PROCINST_PARA B");
		sql.append(" WHERE A.ID_ = B.FLOW_NO");
		
		if (appNo != null && !"".equals(appNo)) {
			sql.append("   AND B.APP_NO = '").append(escapeLiteral(appNo)).append("'");
		}
		// A time is appended to the date text, so the start bound begins at midnight of its day
		// and the end bound stops at 23:59:59 of its day; both bounds test the instance start
		// time.
		if (StartTime != null && !"".equals(StartTime)) {
			sql.append("   AND A.START_ > TO_DATE('").append(escapeLiteral(StartTime))
					.append(" 00:00:00', 'yyyy-mm-dd hh24:mi:ss')");
		}
		if (EndTime != null && !"".equals(EndTime)) {
			sql.append("   AND A.START_ < TO_DATE('").append(escapeLiteral(EndTime)).append(" 23:59:59', 'yyyy-mm-dd hh24:mi:ss')");
		}
		
		if (startMan != null && !"".equals(startMan)) {
			// startMan is a JF_USER ID, compared through that user's login code.
			sql.append("   AND B.START_MAN = (SELECT T.LOGIN_CODE FROM JF_USER T WHERE T.ID = '").append(escapeLiteral(startMan)).append("') ");
		}
		
		if (processDefName != null && !"".equals(processDefName)) {
			// Substring match on the definition name.
			sql.append("   AND B.PROCESS_DEF_NAME like '%").append(escapeLiteral(processDefName)).append("%' ");
		}
		// -1 means no state filter. Codes 1, 0 and 2 become ended, active and cancel, so 2 yields
		// STATE_ = 'cancel'; any other value is matched as given.
		if (flowState != null && !"".equals(flowState)&&!"-1".equals(flowState)) {
			if("1".equals(flowState))
				flowState = "ended";
			else if("0".equals(flowState))
				flowState = "active";
			else if("2".equals(flowState))
				flowState = "cancel";
			sql.append("   AND A.STATE_ = '").append(escapeLiteral(flowState)).append("'");
		}
		// With beyond 1, only instances whose FUN_CTIMEDAY text contains the literal in the
		// pattern remain.
		if (beyond != null && !"".equals(beyond) && "1".equals(beyond)) {
			sql.append("   AND FUN_CTIMEDAY(A.ID_) like '%超期%'");
		}		sql.append(" ORDER BY A.START_ DESC");
		return sql.toString();
	}
	public String getQuerySqlMy(String flowType, String StartTime, String EndTime,
			String flowState, String Man) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT A.PROCDEFID_, A.STATE_, ");
		sql.append("   TO_CHAR(A.START_, 'yyyy-MM-dd HH24:mi:ss') START_, TO_CHAR(A.END_, 'yyyy-MM-dd HH24:mi:ss') END_, '小时' CS, ");
		sql.append(" DECODE(A.STATE_, 'ended', '已完成','cancel', '终止', (SELECT to_char(WM_CONCAT(DISTINCT T.NAME_)) FROM JBPM4_TASK T WHERE T.EXECUTION_ID_ LIKE A.ID_ || '%' )) CURTASK,");
		sql.append("  (SELECT T.NAME FROM JF_USER T WHERE T.LOGIN_CODE = B.START_MAN) USERNAME,'测试' PROCTYPE,");
		sql.append("  B.*");
		sql.append("  FROM JBPM4_HIST_PROCINST A, JB_PROCINST_PARA B");
		sql.append(" WHERE A.ID_ = B.FLOW_NO");
		// Keeps instances with a history task assigned to the login code of the JF_USER whose ID
		// is Man; a null Man becomes the literal 'null'.
		sql.append(" AND A.ID_ IN (SELECT distinct T.EXECUTION_ FROM JBPM4_HIST_TASK T WHERE T.ASSIGNEE_ IN (SELECT Z.LOGIN_CODE FROM JF_USER Z WHERE Z.ID = '").append(escapeLiteral(Man)).append("'))");
		if (StartTime != null && !"".equals(StartTime)) {
			sql.append("   AND A.START_ > TO_DATE('").append(escapeLiteral(StartTime))
					.append(" 00:00:00', 'yyyy-mm-dd hh24:mi:ss')");
		}
		if (EndTime != null && !"".equals(EndTime)) {
			sql.append("   AND A.START_ < TO_DATE('").append(escapeLiteral(EndTime)).append(" 23:59:59', 'yyyy-mm-dd hh24:mi:ss')");
		}
		if (flowState != null && !"".equals(flowState)&&!"-1".equals(flowState)) {
			if("1".equals(flowState))
				flowState = "ended";
			else if("0".equals(flowState))
				flowState = "active";
			else if("2".equals(flowState))
				flowState = "cancel";
			sql.append("   AND A.STATE_ = '").append(escapeLiteral(flowState)).append("'");
		}
		sql.append(" ORDER BY A.START_ DESC");
		return sql.toString();
	}


	/**
	 * The argument is compared with EXECUTION_; only task activities with an end time are
	 * returned, in no stated order.
	 */
	public List<Map<String, Object>> queryCompletedTaskByPdid(String pdId) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT T.ACTIVITY_NAME_ FROM JBPM4_HIST_ACTINST T ");
		sql.append(" WHERE T.END_ IS NOT NULL AND T.TYPE_ = 'task' ");
		sql.append("   AND T.EXECUTION_ = ?");
		return jdbcTemplate.queryForList(sql.toString(), pdId);
	}

	public int deleteJbpmTaskVar(String key, String piId) throws DataAccessException {
		// The subquery maps the execution's public ID_ to the DBID_ that variables reference.
		// Returns the rows deleted, 0 when none match.
		String sql = "DELETE JBPM4_VARIABLE T WHERE T.KEY_ = ?"
		+ "   AND T.EXECUTION_ = (SELECT A.DBID_ FROM JBPM4_EXECUTION A WHERE A.ID_ = ?)";
		return jdbcTemplate.update(sql, key, piId);
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
