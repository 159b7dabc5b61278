/*
 * Exposes one JSON endpoint that pages through system log entries. It passes the raw page and rows
 * strings, plus the filter fields bound into SystemLogDto, straight to SystemLogService. Failures
 * are logged and then rethrown, so Spring's error handling shapes the error response, not this
 * controller.
 */
package com.jallarex.framework.web;

import com.jallarex.framework.dto.SystemLogDto;
import com.jallarex.framework.service.SystemLogService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import util.LogUtil;

@Controller
public class SystemLogController
{
    @Autowired
    private SystemLogService systemLogService;

    @RequestMapping("/system/base/log/query")
    @ResponseBody
    public Map<String, Object> loadSystemLog(String page,String rows,SystemLogDto dto) throws Exception
    {
        try
        {
            return systemLogService.querySystemLog(page, rows, dto);
        }
        catch(Exception e)
        {
            LogUtil.error(e);
            throw e;
        }
    }
}
