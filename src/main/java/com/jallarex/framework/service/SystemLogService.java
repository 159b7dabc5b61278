/*
 * Writes rows to the JF_LOG table and reads them back a page at a time, together with login and
 * logout totals. Both methods build SQL text by hand, with each user value quote-escaped, and run
 * it through SystemBaseDAO. By the class-level @Transactional, addLog rolls back on any Exception.
 * querySystemLog opts out and runs with no transaction.
 */
package com.jallarex.framework.service;

import com.jallarex.framework.dao.SystemBaseDAO;
import com.jallarex.framework.dto.SystemLogDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统日志管理
 * 
 */
@Service
@Transactional(rollbackForClassName = "Exception")
public class SystemLogService {
    @Autowired
    private SystemBaseDAO sysBaseDao;

    /**
     * A null log does nothing. BOOK_DATE comes from the database clock (SYSDATE), not from the
     * dto.
     */
    public void addLog(SystemLogDto log) throws Exception {
        if (log != null) {
            StringBuilder sql = new StringBuilder("");
            sql.append("INSERT INTO JF_LOG(ID,LOGIN_CODE,BOOK_DATE,IP,BROWSER_TYPE,SYSTEM_TYPE,LOG_TYPE) VALUES('")
                    .append(escapeLiteral(log.getId())).append("','").append(escapeLiteral(log.getLogincode()))
                    .append("',SYSDATE,'").append(escapeLiteral(log.getIp())).append("','")
                    .append(escapeLiteral(log.getBrowsertype()))
                    .append("','").append(escapeLiteral(log.getSystemtype())).append("','")
                    .append(escapeLiteral(log.getLogtype()))
                    .append("')");
            // 执行SQL
            sysBaseDao.update(sql.toString());
        }
    }

    /**
     * 分页查询系统日志
     * 
     * @param page
     * @param rows
     * @param dto
     * @return
     * @throws Exception
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public Map<String, Object> querySystemLog(String page, String rows, SystemLogDto dto) throws Exception {
        // startNum and pageSize come from the DAO's parsing of the page and rows strings and feed
        // formatterPagSql.
        Map<String, Integer> params = sysBaseDao.pageParamsProcess(page, rows);
        int startNum = params.get("startNum");
        int pageSize = params.get("pageSize");
        StringBuffer sql = new StringBuffer("");
        StringBuffer src = new StringBuffer("SELECT T.* FROM JF_LOG T WHERE 1=1 ");

        // 登录查询
        String sumLoginSql = "";
        // A log type of null, "" or "0" applies no type filter, so all types are listed.
        if (dto.getLogtype() != null && !"".equals(dto.getLogtype()) && !"0".equals(dto.getLogtype())) {
            src.append("AND T.LOG_TYPE='").append(escapeLiteral(dto.getLogtype())).append("' ");
        }
        if (dto.getIp() != null && !"".equals(dto.getIp())) {
            src.append("AND T.IP='").append(escapeLiteral(dto.getIp())).append("' ");
        }
        // The filter applies only when both dates are given. The end date gets 23:59:59 appended,
        // so the whole last day is included, e.g. end "2020-01-31" covers up to 23:59:59 that day.
        if (dto.getStartdate() != null && dto.getEnddate() != null && !"".equals(dto.getStartdate())
                && !"".equals(dto.getEnddate())) {
            src.append("AND T.BOOK_DATE BETWEEN TO_DATE('").append(escapeLiteral(dto.getStartdate()))
                    .append("','yyyy-mm-dd') AND TO_DATE('").append(escapeLiteral(dto.getEnddate()))
                    .append("  23:59:59','yyyy-mm-dd hh24:mi:ss') ");
        }
        // Built before ORDER BY is appended: same filters, COUNT(*) in place of T.*, plus
        // LOG_TYPE='1'. If a different type filter is set, the two conditions together give 0.
        sumLoginSql += src.toString().replace("T.*", "COUNT(*)") + "AND T.LOG_TYPE='1' ";

        src.append("ORDER BY T.BOOK_DATE DESC ");
        // 组装分页语句
        sql.append(sysBaseDao.formatterPagSql(src.toString(), startNum, pageSize));
        // 统计登录日志数目
        int sumLoginNum = sysBaseDao.queryForInt(sumLoginSql);
        // 分页查询
        List<Map<String, Object>> data = sysBaseDao.query(sql.toString());
        // total counts every filtered row across all pages, not just this page.
        int total = sysBaseDao.countQueryNum(src.toString());
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("rows", data);
        result.put("total", total);
        result.put("SUMLOGIN", sumLoginNum);
        // Every row not of type '1' counts as logout. Example: total 10 and 4 logins give
        // SUMLOGOUT 6.
        result.put("SUMLOGOUT", total - sumLoginNum);
        return result;
    }

    /**
     * Same quote doubling as ProcessService.escapeLiteral; null stays null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
