/*
 * Role administration that passes each call to RoleDao, RoleUserDao or JdbcTemplate and adds no
 * rules of its own. Operations that change role-to-menu or role-to-user links end by reloading the
 * whole static RoleMenuCache from RoleMenuCacheDao. That reload has to run after the database
 * writes so the cache sees them. roleNameExists is the only method that queries the database
 * directly.
 */
package com.jallarex.framework.service;

import com.jallarex.framework.dao.RoleDao;
import com.jallarex.framework.dao.RoleMenuCacheDao;
import com.jallarex.framework.dao.RoleUserDao;
import com.jallarex.framework.entity.Dept;
import com.jallarex.framework.entity.Role;
import com.jallarex.framework.entity.RoleMenuCache;
import com.jallarex.framework.entity.RoleUser;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class RoleService {
    @Autowired
    private RoleDao roleDao;
    @Autowired
    private RoleUserDao roleUserDao;
    @Autowired
    private RoleMenuCacheDao roleMenuCacheDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    public void createRole(Role role) throws Exception {
        roleDao.save(role);
    }

    public List<Role> findAll(String search) throws Exception {
        return roleDao.queryAll(search);
    }

    public Role findRoleById(String roleId) throws Exception {
        return roleDao.queryById(roleId);
    }

    public void modifyRole(Role role) throws Exception {
        roleDao.update(role);
    }

    /**
     * The role row is deleted before its menu links; the cache is reloaded only after both, so it
     * no longer lists the role.
     */
    public void removeRole(String roleId) throws Exception {
        roleDao.delete(roleId);
        roleDao.deleteReference(roleId);
        //影响缓存中的数据，需要刷新角色缓存
        RoleMenuCache.setCacheData(roleMenuCacheDao.loadDataToCache());
    }

    /**
     * Replaces a role's menu set: old links are deleted first, and new ones are saved and the
     * cache reloaded only when deleteReference returns true.
     */
    public void createReference(String roleId, String[] menuIds) throws Exception {
        boolean flag = roleDao.deleteReference(roleId);
        if (flag && !"".equals(menuIds)) {
            roleDao.saveReference(roleId, menuIds);
            //影响缓存中的数据，需要刷新角色缓存
            RoleMenuCache.setCacheData(roleMenuCacheDao.loadDataToCache());
        }
    }

    public List<RoleUser> queryUserByRoleId(String roleId) throws Exception {
        return roleDao.queryRoleUserByRoleId(roleId);
    }

    public List<Map<String, Object>> findMenuByRoleId(String roleId) throws Exception {
        return roleDao.queryMenuByRoleId(roleId);
    }

    public List<Dept> findAllDepts() throws Exception {
        return roleDao.queryAllDepts();
    }

    public List<Role> findUncheck(String usrId, String roleName) throws Exception {
        return roleDao.queryUncheck(usrId, roleName);
    }

    public List<Role> findRoleByUsrId(String usrId) throws Exception {
        return roleDao.queryRoleByusrId(usrId);
    }

    public void createRoleUser(RoleUser rlusr) throws Exception {
        roleUserDao.save(rlusr);
    }

    /**
     * A null array does nothing. Otherwise each role link for the user is deleted one by one, then
     * the cache is reloaded once.
     */
    public void removeRoleUser(String[] rlIds, String usrId) throws Exception {
        if (rlIds != null) {
            for (int i = 0; i < rlIds.length; i++) {
                roleUserDao.delete(rlIds[i], usrId);
            }
            //影响缓存中的数据，需要刷新角色缓存
            RoleMenuCache.setCacheData(roleMenuCacheDao.loadDataToCache());
        }
    }

    /**
     * Counts only rows with delete_bit 0, so a soft-deleted role's name counts as free. The name
     * is bound as a parameter.
     */
    public boolean roleNameExists(String roleName) {
        String sql = " select count(1) from jf_role where delete_bit = 0 and role_name = ? ";
        int n = jdbcTemplate.queryForInt(sql, roleName);
        if (n == 0) return false;
        else return true;
    }
}
