/*
 * Spring MVC endpoints for roles: listing and searching roles, creating, updating and deleting
 * them, assigning roles to users and menus to roles, each delegating to the injected RoleService.
 * Most handlers catch any exception, log it through LogUtil and return a JSON map. Its "result"
 * message, plus a "flag" of "true" or "false" for role edits, tells the page what happened, so the
 * client gets a message rather than an HTTP error. Adding user roles also updates the role list of
 * the session's "RealUser" when the current user grants roles to themselves.
 */
package com.jallarex.framework.web;

import com.jallarex.framework.entity.Dept;
import com.jallarex.framework.entity.Role;
import com.jallarex.framework.entity.RoleUser;
import com.jallarex.framework.entity.UserInfoPojo;
import com.jallarex.framework.service.RoleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import util.LogUtil;

@Controller
public class RoleController
{
    /**
     * Injected by Spring; all data access in the handlers below goes through this service.
     */
    @Autowired
    private RoleService roleService;
    
    // 根据usr_id查找role
    @RequestMapping("/role/loadRoleByusrId")
    @ResponseBody
    public List<Role> roleLoad(String usrId)throws Exception
    {
        // Unlike the other loaders, exceptions here are not caught, so they propagate to Spring.
        return roleService.findRoleByUsrId(usrId);
    }

    @RequestMapping("/role/loadAll")
    @ResponseBody
    public List<Role> roleLoadAll(String usrId,String roleName)
    {
        // Starts as an empty list so that a service failure returns [] to the client rather than
        // null.
        List<Role> roles = new ArrayList<Role>();
        try
        {
            roles = roleService.findUncheck(usrId, roleName);
        }
        catch(Exception e)
        {
            LogUtil.error(e);
        }
        return roles;
    }

    // 新增用户角色
    @RequestMapping("/rlusr/add")
    @ResponseBody
    public Map<String, String> rlusrAdd(HttpServletRequest request,String usrId,String[] rlIds)
    {
        Map<String, String> map  = new HashMap<String, String>();
        try
        {
            // With no rlIds nothing is created, and the method falls through to return an empty
            // map with no "result" key.
            if(rlIds != null)
            {
                Random rand = new Random();
                for(int i=0;i<rlIds.length;i++)
                {
                    RoleUser rlusr = new RoleUser();
                    // The id joins the current millisecond time with a non-negative random int,
                    // e.g. time 1000 and random 42 give "100042".
                    String id = String.valueOf(new Date().getTime()) + Math.abs(rand.nextInt());
                    rlusr.setId(id);
                    rlusr.setRole_id(rlIds[i]);
                    rlusr.setUser_id(usrId);
                    // Each role is saved by its own service call, in order; an exception stops the
                    // loop and jumps to the failure message.
                    roleService.createRoleUser(rlusr);
                }
                map.put("result", "添加用户角色成功");

                // 给当前用户自己加角色时，重置到Session中
                HttpSession session = request.getSession();
                UserInfoPojo realUser = (UserInfoPojo)session.getAttribute("RealUser");
                // The session copy changes only when the edited user is the logged-in one, so the
                // session's role list includes the new grants.
                if(realUser != null && realUser.getId().equals(usrId))
                {
                    // Arrays.asList is fixed-size, so it is copied into an ArrayList before
                    // appending; duplicates are kept, e.g. roles [a] plus rlIds [a,b] give
                    // [a,a,b].
                    List<String> roles = new ArrayList<String>(Arrays.asList(realUser.getRoles()));
                    roles.addAll(Arrays.asList(rlIds));
                    realUser.setRoles(roles.toArray(new String[roles.size()]));
                    session.setAttribute("RealUser", realUser);
                }

                return map;
            }
        }
        catch(Exception e)
        {
            LogUtil.error(e);
            map.put("result", "添加用户角色失败");
        }
        return map;
    }

    // 删除用户角色
    @RequestMapping("/rlusr/delete")
    @ResponseBody
    public Map<String, String> rlusrDelete(String[] rlIds,String usrId)
    {
        Map<String, String> map  = new HashMap<String, String>();
        try
        {
            // Removes the listed roles for this user; unlike rlusrAdd, the session's RealUser
            // roles are left unchanged.
            roleService.removeRoleUser(rlIds, usrId);
            map.put("result", "删除用户角色成功");
        }
        catch (Exception e)
        {
            LogUtil.error(e);
            map.put("result", "删除用户角色失败");
        }
        return map;
    }

    // 新增角色
    @RequestMapping("/role/add")
    @ResponseBody
    public Map<String, String> roleAdd(Role role)
    {
        Map<String, String> map = null;
        try
        {
            // The map is built only after the service call returns, so "flag" is "true" only when
            // createRole did not throw.
            roleService.createRole(role);
            map = new HashMap<String, String>();
            map.put("result", "角色保存成功！");
            map.put("flag", "true");
        }
        catch(Exception e)
        {
            LogUtil.error(e);
            map = new HashMap<String, String>();
            map.put("result", "出错了！角色保存失败！");
            map.put("flag", "false");
        }
        return map;
    }
    // 删除角色
    @RequestMapping("/role/delete")
    @ResponseBody
    public Map<String, String> roleDelete(String roleId)
    {
        Map<String, String> map = null;
        try
        {
            // A role linked to any user is refused; only a role with no RoleUser rows reaches
            // removeRole.
            List<RoleUser> list = roleService.queryUserByRoleId(roleId);
            if(list != null && list.size()>0)
            {
                map = new HashMap<String, String>();
                map.put("result", "该角色已经分配用户！不能删除！");
                map.put("flag", "false");
            }
            else
            {
                roleService.removeRole(roleId);
                map = new HashMap<String, String>();
                map.put("result", "删除成功！");
                map.put("flag", "true");
            }
        }
        catch(Exception e)
        {
            LogUtil.error(e);
            map = new HashMap<String, String>();
            map.put("result", "出错了！删除失败！");
            map.put("flag", "false");
        }
        return map;
    }
    // 查找角色列表
    @RequestMapping("/role/load")
    @ResponseBody
    public List<Role> queryRoles(String search)
    {
        // Stays null on failure, so the client gets null here, unlike roleLoadAll, which returns
        // an empty list.
        List<Role> rolelist = null;
        try
        {
            rolelist = roleService.findAll(search);
        }
        catch(Exception e)
        {
            LogUtil.error(e);
        }
        return rolelist;
    }
    // 修改角色
    @RequestMapping("/role/update")
    @ResponseBody
    public Map<String, String> roleUpdate(Role role)
    {
        Map<String, String> map = null;
        try
        {
            roleService.modifyRole(role);
            map = new HashMap<String, String>();
            map.put("result", "角色信息修改成功！");
            map.put("flag", "true");
        }
        catch(Exception e)
        {
            LogUtil.error(e);
            map = new HashMap<String, String>();
            map.put("result", "出错了！角色信息修改失败！");
            map.put("flag", "false");
        }
        return map;
    }
    // 查询
    @ResponseBody
    @RequestMapping("/role/find")
    public Map<String, Object> roleFind(String roleId)
    {
        // On failure the map stays null; on success it holds whatever findRoleById returned under
        // the key "role".
        Map<String, Object> map = null;
        Role role = null;
        try
        {
            role = roleService.findRoleById(roleId);
            map = new HashMap<String, Object>();
            map.put("role", role);
        }
        catch(Exception e)
        {
            LogUtil.error(e);
        }
        return map;
    }

    // 加载所有部门
    @ResponseBody
    @RequestMapping(value="/role/loadDept")
    public List<Dept> deptLoad()
    {
        List<Dept> ldept = null;
        try
        {
            // Assigned before the call, so if findAllDepts throws, the empty list is returned
            // instead of null.
            ldept = new ArrayList<Dept>();
            ldept = roleService.findAllDepts();
        }
        catch(Exception e)
        {
            LogUtil.error(e);
        }
        return ldept;
    }

    @ResponseBody
    @RequestMapping(value="/system/base/role/saveRoleMenu")
    public Map<String ,Object> saveRoleMenuReferences(String roleId,String menuIds)
    {
        Map<String, Object> map = null;
        String[] arr = null;
        try
        {
            // A missing or empty menuIds becomes a one-element array holding "", so
            // createReference is still called; e.g. "m1,m2" gives ["m1","m2"], and split drops
            // trailing blanks, so "m1,," gives ["m1"].
            if(menuIds != null && !"".equals(menuIds))
            {
                arr = menuIds.split(",");
            }
            else
            {
                arr = new String[]{""};
            }
            roleService.createReference(roleId, arr);
            map = new HashMap<String, Object>();
            map.put("result", "success");
        }
        catch(Exception e)
        {
            LogUtil.error(e);
            map = new HashMap<String, Object>();
            map.put("result", "failure");
        }
        return map;
    }

    @ResponseBody
    @RequestMapping("/system/base/role/roleMenuLoad")
    public List<Map<String, Object>> roleMenuLoad(String roleId)
    {
        try
        {
            // A blank or missing roleId returns null without querying the service.
            if(roleId == null || "".equals(roleId))
            {
                return null;
            }
            return roleService.findMenuByRoleId(roleId);
        }
        catch(Exception e)
        {
            LogUtil.error(e);
            return null;
        }
    }

    @RequestMapping("/role")
    public String role()
    {
        // Without @ResponseBody the string is a view name for Spring's view resolver, not a JSON
        // body.
        return "role";
    }

    @RequestMapping("/system/base/role/role_name_exists")
    @ResponseBody
    public Object roleNameExists(String roleName)
    {
        try
        {
            // Passes on the service's answer; on an exception it answers true, so the page treats
            // the name as taken.
            return roleService.roleNameExists(roleName);
        }
        catch(Exception e)
        {
            LogUtil.error(e);
            return true;
        }
        
    }
}
