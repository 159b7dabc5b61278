/*
 * Serves menu administration. It merges a module's menus and buttons into one sortable tree-grid
 * list, builds a module-to-menu tree, and passes create, update and delete calls on to MenuDao.
 * removeMenu and modifyMenu reload the static RoleMenuCache after the DAO call so role-menu
 * lookups see the change; createMenu and the button operations leave the cache as it is.
 */
package com.jallarex.framework.service;

import com.jallarex.framework.dao.MenuDao;
import com.jallarex.framework.dao.RoleMenuCacheDao;
import com.jallarex.framework.entity.Menu;
import com.jallarex.framework.entity.RoleMenuCache;
import com.jallarex.framework.entity.TreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MenuService
{

  @Autowired
  private MenuDao menuDao;

  @Autowired
  private RoleMenuCacheDao roleMenuCacheDao;

  public Map<String, Object> menuTreeBtnGrid(String moduleId)
    throws Exception
  {
    // The DAO result holds menus at index 0 and buttons at index 1.
    List<List<Map<String, Object>>> data = this.menuDao.queryMenuByModuleId(moduleId);
    List<Map<String, Object>> menus = data.get(0);
    List<Map<String, Object>> btns = data.get(1);
    for (int i = 0; i < btns.size(); i++) {
      Map<String, Object> btn = btns.get(i);
      // _parentId set to the button's MENU_ID lets a tree grid nest the button under its menu. The
      // buttons are appended to the menus list itself, so total counts menus plus buttons.
      btn.put("_parentId", btn.get("MENU_ID").toString());
      menus.add(btn);
    }
    listSort(menus);

    Map<String, Object> result = new HashMap<String, Object>();
    result.put("rows", menus);
    result.put("total", menus.size());
    return result;
  }

  public void listSort(List<Map<String, Object>> resultList) throws Exception
  {
    // Collections.sort is stable, so rows that compare equal keep the order they were added in.
    Collections.sort(resultList, new Comparator<Map<String, Object>>()
    {
      public int compare(Map<String, Object> o1, Map<String, Object> o2) {
        // Two rows that both have MODULE_ID (menus) compare by numeric order_no; a missing or
        // non-numeric order_no throws NumberFormatException.
        if (o1.get("MODULE_ID") != null && o2.get("MODULE_ID") != null) {
          Integer s1 = Integer.valueOf(String.valueOf(o1.get("order_no")));
          Integer s2 = Integer.valueOf(String.valueOf(o2.get("order_no")));
          return s1.compareTo(s2);
        }
        // 菜单按序号在前，按钮（没有MODULE_ID）在后
        return (o1.get("MODULE_ID") == null ? 1 : 0) - (o2.get("MODULE_ID") == null ? 1 : 0);
      }
    });
  }

  public void createMenu(Menu menu)
    throws Exception
  {
    this.menuDao.save(menu);
  }

  public Menu findMenuById(String menuId)
    throws Exception
  {
    return this.menuDao.queryMenuById(menuId);
  }

  public void removeMenu(String menuId)
    throws Exception
  {
    // The cache reload comes after the delete so the cache is rebuilt from the updated tables.
    this.menuDao.delete(menuId);
    RoleMenuCache.setCacheData(this.roleMenuCacheDao.loadDataToCache());
  }

  public void removeButton(String btnId) throws Exception {
    this.menuDao.deleteBtn(btnId);
  }

  public void modifyMenu(Menu menu)
    throws Exception
  {
    this.menuDao.update(menu);
    RoleMenuCache.setCacheData(this.roleMenuCacheDao.loadDataToCache());
  }

  public List<Map<String, Object>> findMenu(String moduleId)
    throws Exception
  {
    return this.menuDao.queryAllByModuleId(moduleId);
  }

  /**
   * Builds one top-level node per module holding its menus as children; a module with no menus
   * gets an empty child list. Every module scans the whole menu list, and menus keep the order
   * queryAllMenus returns.
   */
  public List<TreeNode> loadMenuTree()
    throws Exception
  {
    List<Map<String, Object>> modules = this.menuDao.queryAllModules();
    List<Map<String, Object>> menus = this.menuDao.queryAllMenus();
    List<TreeNode> result = new ArrayList<TreeNode>();
    if ((modules != null) && (modules.size() > 0)) {
      for (int i = 0; i < modules.size(); i++) {
        Map<String, Object> module = modules.get(i);
        // The module row's ID is rewritten in place with a "module_" prefix so module node IDs do
        // not collide with menu IDs. Menus are matched by giving their MODULE_ID the same prefix,
        // so module 5 becomes "module_5" and collects menus whose MODULE_ID is 5.
        module.put("ID", "module_" + module.get("ID").toString());
        String mId = module.get("ID").toString();
        List<TreeNode> childrens = new ArrayList<TreeNode>();

        for (int j = 0; j < menus.size(); j++) {
          Map<String, Object> menu = menus.get(j);

          if (!mId.equals("module_" + menu.get("MODULE_ID").toString()))
            continue;
          TreeNode subNode = new TreeNode();

          subNode.setId(menu.get("MENU_ID").toString());

          subNode.setText(menu.get("MENU_NAME").toString());

          subNode.setAttributes(menu);

          childrens.add(subNode);
        }

        TreeNode node = new TreeNode();

        node.setId(mId);

        node.setText(module.get("NAME").toString());

        node.setAttributes(module);

        node.setChildren(childrens);

        result.add(node);
      }

      return result;
    }
    return result;
  }

  public void createButton(Map<String, Object> btn) throws Exception {
    this.menuDao.saveBtn(btn);
  }

  public void updateButton(Map<String, Object> btn) throws Exception {
    this.menuDao.updateBtn(btn);
  }
}
