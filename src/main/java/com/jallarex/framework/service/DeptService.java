/*
 * Passes department create, list, delete, update and managed-department queries straight to
 * DeptDao. It adds no logic and declares no transaction, so the arguments, results and exceptions
 * are the DAO's.
 */
package com.jallarex.framework.service;

import com.jallarex.framework.dao.DeptDao;
import com.jallarex.framework.entity.Dept;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeptService {

	@Autowired
	private DeptDao				deptDao;

	public void createDept(Dept dept) throws Exception {
		deptDao.save(dept);
	}

	public List<Map<String, Object>> findAllDept() {
		return deptDao.queryAll();
	}

	public void removeDept(String dpId) throws Exception {
		deptDao.delete(dpId);
	}

	public void modifyDept(Dept dept) throws Exception {
		deptDao.update(dept);
	}

	/**
	 * 根据用户查出有管理职权的部门。
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<Dept> queryManagedDept(String userId) throws Exception {
		return deptDao.queryManagedDept(userId);
	}
	
	/**
	 * Differs from queryManagedDept only in calling checkGldept. This layer adds no filtering.
	 */
	public List<Dept> findCheckGlDept(String userId) throws Exception{
		return deptDao.checkGldept(userId);
	}

}
