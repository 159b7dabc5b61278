/*
 * Exposes the full user list from JbpmWorkFlowDao, with no filtering of its own.
 */
package com.jallarex.framework.service;

import com.jallarex.framework.dao.JbpmWorkFlowDao;
import com.jallarex.framework.entity.User;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class JbpmWorkFlowService {

	@Resource
	private JbpmWorkFlowDao jbpmWorkFlowDao;
	
	
	/**
	 * 返回流程表单人员资料
	 * @return
	 */
	public List<User> queryJavaFrameAllUsers(){
		return jbpmWorkFlowDao.queryJavaFrameAllUsers();
	}
	
}
