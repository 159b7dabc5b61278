/*
 * Serves workflow history queries, per-application process parameters and task-variable removal
 * through JbpmFlowDetailsDao. Each method forwards its arguments in the same order and returns the
 * DAO's result unchanged. None declares a transaction, so each call behaves as the DAO does.
 */
package com.jallarex.framework.service;

import com.jallarex.framework.dao.JbpmFlowDetailsDao;
import com.jallarex.framework.entity.ProcInstParaPojo;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JbpmFlowDetailsService {
	
	@Autowired
	private JbpmFlowDetailsDao jbpmFlowDetailsDao;
	
	
	
	/**
	 * 查询流程办结件
	 * @return
	 * @throws Exception
	 */
	public Map<String,Object> getProcessHist(String appNo,
			String flowType,
			String StartTime,
			String EndTime,
			String flowState,
			String startMan,
			String beyond,
			String processDefName,
			int rows,
			int page)throws Exception{
		
		// rows and page go to the DAO for paging, and the time bounds and filters stay strings.
		return jbpmFlowDetailsDao.queryProcessHist(appNo, flowType, StartTime, EndTime, flowState, startMan, beyond, processDefName, rows, page);
	}
	
	/**
	 * 查询流程我发起的
	 * @return
	 * @throws Exception
	 */
	public Map<String,Object> getProcessHistMy( 
			String flowType,
			String StartTime,
			String EndTime,
			String flowState,
			String startMan,
			int rows,
			int page) throws Exception{
		
		// Takes the same filters as getProcessHist, minus appNo, beyond and processDefName.
		return jbpmFlowDetailsDao.queryProcessHistMy(flowType, StartTime, EndTime, flowState, startMan, rows, page);
		
	}
	
	/**
	 * 保存JBPM申请参数
	 * 
	 * @param paraPojo
	 * @throws Exception
	 */
	public void saveOrUpdateProcInstPara(ProcInstParaPojo paraPojo) throws Exception
	{
		jbpmFlowDetailsDao.saveOrUpdateProcInstPara(paraPojo);
	}
	
	/**
	 * 根据申请单流程编号取得申请单流程实体
	 * 
	 * @param flowNo
	 *            流程编号
	 * @return
	 * @throws Exception
	 */
	public Map<String,Object> getProcParaByFlowNo(String flowNo) throws Exception
	{
		return jbpmFlowDetailsDao.queryProcParaByFlowNo(flowNo);
	}
	
	/**
	 * 获取申请实体
	 * 
	 * @param appNo
	 *            申请单号
	 * @return
	 * @throws Exception
	 */
	public Map<String,Object> queryProcParaByAppNo(String appNo) throws Exception {
		return jbpmFlowDetailsDao.queryProcParaByAppNo(appNo);
	}
	
	
	//查询已办件
	public List<Map<String,Object>> queryCompletedTaskByPdid(String pdId){
		// Unlike the other methods, this one declares no checked exception.
		return jbpmFlowDetailsDao.queryCompletedTaskByPdid(pdId);
	}
	
	
	/**
	 * 删除流程任务变量
	 * @param key 变量键
	 * @param piId 流程实例Id
	 * @throws Exception
	 */
	public int removeJbpmTaskVar(String key, String piId)throws Exception
	{
		// Passes the DAO's int back unchanged.
		return jbpmFlowDetailsDao.deleteJbpmTaskVar(key, piId);
	}
	
	
}
