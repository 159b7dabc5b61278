/*
 * Manages which buttons each role may use: it reads a role's buttons, rewrites a role's button
 * links and builds a menu-to-button tree for selection. The SQL is built by concatenation, with
 * escapeLiteral doubling single quotes, and runs through SystemBaseDAO. Button nodes and
 * queryBtnByRoleId rows share the b_ id prefix, so the two results can be matched.
 */
package com.jallarex.framework.service;

import com.jallarex.framework.dao.SystemBaseDAO;
import com.jallarex.framework.entity.TreeNode;
import com.jallarex.framework.util.RandomGUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Methods join a current transaction or start one. rollbackForClassName matches any exception
 * whose class name contains Exception, so checked exceptions roll back too.
 */
@Service
@Transactional(propagation = Propagation.REQUIRED, rollbackForClassName = "Exception")
public class ButtonService {
	
	@Autowired
    private SystemBaseDAO			   systemBaseDAO;
	
	
	public List<Map<String, Object>> findValidBtnByRoles(String[] roles,String requri,String menuId) throws Exception{
		// Starting with '' keeps the IN list valid when roles is empty. For example, roles {r1,
		// o'k} gives '','r1','o''k'. roles must be non-null.
		StringBuffer roleStr = new StringBuffer("''");
		for(String roleId:roles){
			roleStr.append(",'"+escapeLiteral(roleId)+"'");
		}
		String sql = "" 
				+ "select b.btn_code buttoncode "
				+ " from jf_role_btn t left join jf_button b on t.buttonid = b.id left join jf_menu m on b.menu_id = m.menu_id "
				+ " where b.delete_bit = '1' "
				+ " and t.roleid in ("+roleStr+") "
				+ " and b.menu_id = '"+escapeLiteral(menuId)+"' "
				+ " order by t.id desc "
		;
		return systemBaseDAO.query(sql);
	}
	
	
	public void saveRoleBtnRef(String roleid, String [] btnIds) throws Exception
	{
	    if(roleid==null||"".equals(roleid))
	        return;
	    // All of the role's links are removed first and the inserts rebuild the full set, all
	    // inside one transaction.
	    String deleteSQL = "DELETE FROM JF_ROLE_BTN T WHERE T.ROLEID = '"+escapeLiteral(roleid)+"' ";
	    systemBaseDAO.update(deleteSQL);
	    // A first element of "" leaves the role with no buttons. btnIds must hold at least one
	    // element, or this line throws after the delete and the delete then rolls back.
	    if(btnIds[0].equals(""))
	        return;
	    String[] insertSQLs = new String[btnIds.length];
	    for(int i = 0,len=btnIds.length;i < len;i++)
	    {
	        // VALUES lists the new id, role id and button id by position, so it depends on the
	        // JF_ROLE_BTN column order. Each row gets a fresh RandomGUID.
	        String sql = "INSERT INTO JF_ROLE_BTN VALUES('"+new RandomGUID().toString()+"','"+escapeLiteral(roleid)+"','"+escapeLiteral(btnIds[i])+"') ";
	        insertSQLs[i] = sql;
	    }
	    systemBaseDAO.batchUpdate(insertSQLs);
	}
	
    
	/**
	 * NOT_SUPPORTED suspends any caller transaction while these reads run.
	 */
	@Transactional(propagation=Propagation.NOT_SUPPORTED)
	public List<Map<String, Object>> queryBtnByRoleId(String rolesid) throws Exception
	{
	    // A missing role id returns null, not an empty list.
	    if(rolesid==null||"".equals(rolesid))
            return null;
	    String sql = "SELECT 'b_'||T.BUTTONID ID FROM JF_ROLE_BTN T WHERE T.ROLEID = '"+escapeLiteral(rolesid)+"' ";
	    return systemBaseDAO.query(sql);
	}

	private static String escapeLiteral(String value)
	{
	    // Doubling quotes keeps a value inside its quoted literal, so o'k becomes o''k. A null
	    // becomes the word null, which callers place inside quotes, giving 'null'.
	    return value == null ? "null" : value.replace("'", "''");
	}
	
	

	@Transactional(propagation=Propagation.NOT_SUPPORTED)
	public List<TreeNode> queryAllMenuBtn() throws Exception 
	{
	    List<TreeNode> nodes=new ArrayList<TreeNode>();
	    Map<String,Object> menus=new HashMap<String,Object>();
        // The FULL JOIN yields rows for enabled menus without live buttons, with a null BTNID and
        // FLAG 1, and rows for their live buttons (DELETE_BIT '1'), with FLAG 2.
        String sql= " " 
                  + " SELECT B.ID BTNID,B.BTN_NAME BTNNAME,M.MENU_ID MENUID,M.MENU_NAME MENUNAME,DECODE(B.ID,'',1,2) FLAG FROM JF_BUTTON B FULL JOIN JF_MENU M ON B.MENU_ID=M.MENU_ID AND B.DELETE_BIT='1' "
                  + " WHERE M.IS_ENABLE='1' ";
        
        // Rows with no enabled menu fail the WHERE clause. There is no ORDER BY, so node order
        // follows the database's row order.
        List<Map<String, Object>> items = systemBaseDAO.query(sql);
        for(int i=0,length=items.size();i<length;i++){
        	
        	Map<String, Object> item = items.get(i);
        	String btnId = item.get("BTNID") == null ? "" :item.get("BTNID").toString();
        	String menuId = item.get("MENUID") == null ? "" :item.get("MENUID").toString();
        	// A menu with no live buttons becomes a leaf node m_<menuId>.
        	if("".equals(btnId)){
        		menus.put(menuId, menuId);
        		TreeNode node = new TreeNode();
        		node.setId("m_" + menuId);
        		node.setText(item.get("MENUNAME") == null ? "" :item.get("MENUNAME").toString());
        		node.setChildren(null);
        		node.setAttributes(item);
        		nodes.add(node);
        	}else{
        		// The first row of a menu with buttons scans all rows to gather that menu's b_
        		// children, and the map then skips the menu's later rows. Rows
        		// (b1,m1),(b2,m1),(null,m2) give m_m1 with b_b1 and b_b2, then the leaf m_m2.
        		// Because of the rescan, the cost grows with the square of the row count.
        		if(!menus.containsKey(menuId)){
        			List<TreeNode> childrens = new ArrayList<TreeNode>();
        			for(Map<String, Object> sub: items){
        				
        				String subbtnid = sub.get("BTNID") == null ? "" : sub.get("BTNID").toString();
        				String submenuid = sub.get("MENUID") == null ? "":sub.get("MENUID").toString();
        				if("".equals(subbtnid)||!submenuid.equals(menuId)){
        					continue;
        				}else{
        					TreeNode subNode = new TreeNode();
        					subNode.setId("b_" + subbtnid);
        					subNode.setText(sub.get("BTNNAME") == null ? "" :sub.get("BTNNAME").toString());
        					subNode.setChildren(null);
        					subNode.setAttributes(sub);
        	        		childrens.add(subNode);
        				}
        			}
    				menus.put(menuId, menuId);
    				TreeNode haveNode = new TreeNode();
    				haveNode.setId("m_" + menuId);
    				haveNode.setText(item.get("MENUNAME") == null ? "" :item.get("MENUNAME").toString());
    				// The menu node's attributes are the first button row seen for that menu, so
    				// they also carry that button's BTNID and BTNNAME.
    				haveNode.setAttributes(item);
    				haveNode.setChildren(childrens);
    				nodes.add(haveNode);
        		}
        	}
        	
        }
	    
        return nodes;
	}
	

}
