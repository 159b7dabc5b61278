/*
 * Spring MVC endpoints for user accounts: listing and showing users, creating and updating them
 * with an optional photo stored under the web app's /upload/user_photo/ directory, deleting them,
 * resetting and changing passwords, and linking users to departments. Data work goes to
 * UserService, and password handlers read the logged-in user from the session attribute
 * "RealUser". Create and update follow one flow: derive the photo's file name, check it against
 * PHOTO_NAME, write the file, stop if the login code check fails, then save. If anything throws,
 * the newly written photo is removed.
 */
package com.jallarex.framework.web;

import com.jallarex.framework.entity.DeptUser;
import com.jallarex.framework.entity.User;
import com.jallarex.framework.entity.UserInfoPojo;
import com.jallarex.framework.service.RoleService;
import com.jallarex.framework.service.UserService;
import com.jallarex.framework.util.RandomGUID;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

import util.LogUtil;

@Controller
public class UserController
{
    // 可保存的照片文件名：图片扩展名
    private static final Pattern PHOTO_NAME = Pattern.compile("(?i).+\\.(jpg|jpeg|png|gif|bmp)");

    @Autowired
    UserService userService;

    @Autowired
    private RoleService roleService;

    // 加载用户
    @RequestMapping("/user/loadUserByDpId")
    @ResponseBody
    public Object userLoad(String dpId,String userName,String roleName)throws Exception
    {
        return userService.findUserByDpId(dpId, userName, roleName);
    }
    
    // 查看用户
    @RequestMapping("/user/loadUserByUsrId")
    @ResponseBody
    public Map<String, Object> userShow(String usrId)throws Exception
    {
        return userService.findUserByUsrId(usrId);
    }
    
    // 添加用户
    @RequestMapping("/user/add")
    @ResponseBody
    public Map<String, String> usrAdd(HttpServletRequest request,User user,String dpId,String user_id,
                                        @RequestParam  MultipartFile photo)
    {
        // 上传文件保存到服务器
        String upload_path = request.getSession().getServletContext().getRealPath("/upload/") + "/user_photo/";

        File upload_dir = new File(upload_path);
        String newFileName = null;
        File f = null;
        // 重新修改用户
        if(user_id != null && !user_id.equals(""))
        {
            // A non-blank user_id marks an edit of an existing user, and that id also names the
            // photo file.
            user.setId(user_id);
        }
        if(photo != null && !photo.isEmpty())
        {
            String fileName = photo.getOriginalFilename();
            // The name is split at its last dot, e.g. "me.photo.png" gives pre "me.photo" and
            // extName ".png"; with no dot extName is empty, which PHOTO_NAME then rejects.
            String pre = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
            String extName = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
            // 新用户还没有id时用随机串，防止照片互相覆盖
            String owner = user.getId() == null || user.getId().equals("") ? new RandomGUID().toString() : user.getId();
            // 只保留文件名部分，防止写到上传目录之外
            newFileName = new File(pre + "_" + owner + extName).getName();

            f = new File(upload_path + newFileName);
        }
        Map<String, String> map  = new HashMap<String, String>();
        try
        {
            // f is non-null only when a non-empty photo was sent.
            if(f != null)
            {
                // 只接受图片，防止上传可在服务器上执行的文件
                if(!PHOTO_NAME.matcher(newFileName).matches())
                {
                    // Thrown inside the try, so the catch reports failure; nothing has been
                    // written yet, so its delete finds no file.
                    throw new IllegalArgumentException("不允许的照片类型: " + newFileName);
                }
                if(!upload_dir.exists())
                {
                    upload_dir.mkdirs();
                }
                photo.transferTo(f);
            }
            // A true result from checkLogcd stops the save: the response carries only ckLogcd
            // "false" and no result message.
            if(userService.checkLogcd(user.getLogin_code(), user.getId()))
            {
                map.put("ckLogcd", "false");
                return map;
            }
            map.put("ckLogcd","true");

            // newFileName is null when no photo was sent.
            userService.createUser(user,newFileName);
            // 与部门关联
            DeptUser dpusr = new DeptUser();
            dpusr.setDept_id(dpId);
            dpusr.setUser_id(user.getId());
            dpusr.setDept_type("0");
            userService.createDeptUser(dpusr);
            map.put("result", "增加用户成功");
        }
        catch(Exception e)
        {
            LogUtil.error(e);
            if(f != null)
            {
                // Removes the photo written for this request, so a failed save does not keep it on
                // disk.
                f.delete();
            }
            map.put("result", "增加用户失败");
        }
        return map;
    }
    
    // 修改用户
    @RequestMapping("/user/update")
    @ResponseBody
    public Map<String, String> userUpdate(HttpServletRequest request,User user,String dpId,String ex_photo,
                                            @RequestParam MultipartFile photo)
    {
        // 上传文件保存到服务器
        String upload_path = request.getSession().getServletContext().getRealPath("/upload/") + "/user_photo/";
        File upload_dir = new File(upload_path);
        String newFileName = null;
        File f = null;
        File ex_p = null;
        // ex_p is set only when a new photo arrives; String.valueOf turns a missing ex_photo into
        // the file name "null".
        if(photo != null && !photo.isEmpty())
        {
            String fileName = photo.getOriginalFilename();
            String pre = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
            String extName = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
            // 只保留文件名部分，防止写到上传目录之外
            newFileName = new File(pre + "_" + user.getId() + extName).getName();
            f = new File(upload_path + newFileName);
            // 原始文件，更新成功后才删除
            ex_p = new File(upload_path + new File(String.valueOf(ex_photo)).getName());
        }
        Map<String, String> map  = new HashMap<String, String>();
        try
        {
            if(f != null)
            {
                // 只接受图片，防止上传可在服务器上执行的文件
                if(!PHOTO_NAME.matcher(newFileName).matches())
                {
                    throw new IllegalArgumentException("不允许的照片类型: " + newFileName);
                }
                if(!upload_dir.exists())
                {
                    upload_dir.mkdirs();
                }
                photo.transferTo(f);
            }
            if(userService.checkLogcd(user.getLogin_code(), user.getId()))
            {
                map.put("ckLogcd", "false");
                return map;
            }
            map.put("ckLogcd", "true");

            // modifyUser receives a null newFileName when no photo was uploaded.
            userService.modifyUser(user,dpId, newFileName);
            // 删除原始文件（与新照片同名时已被覆盖，不删）
            if(f != null && !ex_p.equals(f))
            {
                // The old photo is deleted only after modifyUser succeeds; e.g. old "a_7.png" with
                // new "b_7.png" deletes a_7.png, while a new "a_7.png" is the same file and is
                // kept.
                ex_p.delete();
            }
            map.put("result", "用户信息已更新");
        }
        catch(Exception e)
        {
            LogUtil.error(e);
            // A new photo with the old photo's name has already overwritten the old file, so it is
            // kept rather than leaving the user with no photo file.
            if(f != null && !f.equals(ex_p))
            {
                f.delete();
            }
            map.put("result", "用户信息更新失败");
        }
        return map;
    }
    // 删除用户
    @RequestMapping("/user/delete")
    @ResponseBody
    public Map<String, String> usrDelete(HttpServletRequest request,String usrId,String dpId)
    {
        // 上传文件所在目录
        String upload_path = request.getSession().getServletContext().getRealPath("/upload/") + "/user_photo/";
        Map<String, String> map  = new HashMap<String, String>();
        try
        {
            // removeUser gets the photo directory path along with the id; the department link is
            // removed only after it returns.
            userService.removeUser(usrId, upload_path);
            // 删除部门绑定用户
            userService.removeDeptUser(dpId, usrId);
            map.put("result", "删除用户成功");
        }
        catch(Exception e)
        {
            LogUtil.error(e);
            map.put("result", "删除用户失败");
        }
        return map;
    }

    // 密码初始化
    @RequestMapping("/user/init")
    @ResponseBody
    public int initUserPas(String usrId)
    {
        try
        {
            userService.initPas(usrId);
            // Returns 1 on success and 0 on any failure; unlike the other handlers, the exception
            // is not logged.
            return 1;
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    // 密码验证
    @RequestMapping("/user/pswcheck")
    @ResponseBody
    public boolean pswmodify(String oldpsw,HttpServletRequest request)
    {
        boolean result = false;
        try
        {
            UserInfoPojo realUser = (UserInfoPojo)request.getSession().getAttribute("RealUser");
            // Without a logged-in user the answer stays false.
            if(realUser != null)
            {
                result = userService.checkPsw(realUser.getId(), oldpsw);
            }
        }
        catch (Exception e)
        {
            LogUtil.error(e);
            result = false;
        }

        return result;
    }
    // 修改密码
    @RequestMapping("/user/pswmodify")
    @ResponseBody
    public Map<String, String> modifyPsw(String oldpsw,String newpsw,HttpServletRequest request)
    {
        Map<String, String> map  = new HashMap<String, String>();
        try
        {
            UserInfoPojo realUser = (UserInfoPojo)request.getSession().getAttribute("RealUser");
            // With no RealUser in the session neither branch runs, and the map comes back empty.
            if(realUser !=null && !userService.checkPsw(realUser.getId(), oldpsw))
            {
                map.put("result", "原密码错误");
            }
            else if(realUser !=null)
            {
                userService.modifyPsw(realUser.getId(), newpsw);
                map.put("result", "修改密码成功");
            }
        }
        catch (Exception e)
        {
            LogUtil.error(e);
            map.put("result", "修改密码出错");
        }
        return map;
    }
    // 增加管理部门
    @RequestMapping("/user/addGlDept")
    @ResponseBody
    public Map<String, String> addGlDept(String usrId,String[] dpIds)
    {
        Map<String, String> map  = new HashMap<String, String>();
        try
        {
            // Uses the (usrId, dpIds) overload of createDeptUser, not the single DeptUser object
            // built in usrAdd.
            userService.createDeptUser(usrId, dpIds);
            map.put("result", "增加管理部门成功");
        }
        catch(Exception e)
        {
            LogUtil.error(e);
            map.put("result", "增加管理部门失败");
        }
        return map;
    }


    @RequestMapping("/save_password")
    @ResponseBody
    public Object savePassword(HttpServletRequest request,String original_password,String new_password)
    {
        // Read outside the try; if no user is in the session, user.getId() throws inside the try
        // and the answer is "error".
        UserInfoPojo user = (UserInfoPojo) request.getSession().getAttribute("RealUser");
        try
        {
            boolean b = userService.savePassword(user.getId(), original_password, new_password);
            // A false result from savePassword is answered as "not_match".
            if(!b)
            {
                return "not_match";
            }
            return "success";
        }
        catch (Exception e)
        {
            LogUtil.error(e);
            return "error";
        }
        
    }

}
