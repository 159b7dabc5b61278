/*
 * Hands each module operation straight to ModuleDao with no logic of its own: create, delete,
 * update, list all, look up by ID, list with a search string through queryAllNotSys, and fetch a
 * role's default module.
 */
package com.jallarex.framework.service;

import com.jallarex.framework.dao.ModuleDao;
import com.jallarex.framework.entity.Module;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ModuleService
{

  @Autowired
  private ModuleDao moduleDao;

  public void createModule(Module module)
    throws Exception
  {
    this.moduleDao.save(module);
  }

  public void removeModule(String mId)
    throws Exception
  {
    this.moduleDao.delete(mId);
  }

  public void modifyModule(Module module)
    throws Exception
  {
    this.moduleDao.update(module);
  }

  public List<Module> queryAll()
    throws Exception
  {
    return this.moduleDao.queryAll();
  }

  public Module findModule(String mId)
    throws Exception
  {
    return this.moduleDao.queryById(mId);
  }

  public List<Module> queryAllNotSys(String search)
    throws Exception
  {
    return this.moduleDao.queryAllNotSys(search);
  }

  /**
   * Returns the DAO's map for the given role as is.
   */
  public Map<String, Object> findDefaultMd(String roleId) throws Exception
  {
    return this.moduleDao.queryDefaultMdl(roleId);
  }
}
