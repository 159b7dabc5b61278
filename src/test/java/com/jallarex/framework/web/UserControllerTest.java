/*
 * Tests user maintenance through multipart requests, since add and update take a photo part, and
 * through plain calls for lookups, deletion and passwords. It reads JF_USER directly to get
 * generated ids, stored password hashes and the stored photo name, and checks photo files under
 * the web application's upload folder. The password test signs in afresh as the new user,
 * replacing the base class's session so the calls after it run as that user.
 */
package com.jallarex.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;

import com.jallarex.framework.util.SystemMD5Util;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

public class UserControllerTest extends WebContextTest {

	/**
	 * Sends an empty photo part with no file name, for requests that carry no picture.
	 */
	private Map<String, Object> multipart(String path, String... params) throws Exception {
		return upload(path, "", params);
	}

	/**
	 * The photo part always uses the form field photo and holds only the bytes of its name, so
	 * only the name matters; params are read as name and value pairs and an unpaired last one is
	 * ignored.
	 */
	private Map<String, Object> upload(String path, String photoName, String... params) throws Exception {
		org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder request = fileUpload(path);
		request.file(new MockMultipartFile("photo", photoName, "application/octet-stream", photoName.getBytes("UTF-8")));
		for (int i = 0; i + 1 < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return map(mvc.perform(request.session(session)).andReturn().getResponse().getContentAsString());
	}

	/**
	 * Looks only at users not marked deleted; queryForObject throws unless exactly one row
	 * matches.
	 */
	private String userId(String loginCode) {
		return jdbc.queryForObject("SELECT ID FROM JF_USER WHERE LOGIN_CODE = ? AND DELETE_BIT = 0", String.class, loginCode);
	}

	@Test
	public void usersAreAddedFoundUpdatedAndDeleted() throws Exception {
		// The password must be stored as the MD5 of the plain text, computed with the same
		// utility.
		assertEquals("增加用户成功", multipart("/user/add", "login_code", "lisi", "passWord", "123456", "name", "李四",
				"pinyin", "ls", "phoneNumber", "13800000000", "dpId", "1").get("result"));
		String id = userId("lisi");
		assertEquals(SystemMD5Util.getInstance().getMD5Str("123456"),
				jdbc.queryForObject("SELECT PASSWORD FROM JF_USER WHERE ID = ?", String.class, id));
		// Lookup by department with a name fragment finds the new user.
		assertEquals(id, list(call("/user/loadUserByDpId", "dpId", "1", "userName", "李")).get(0).get("ID"));
		assertEquals("1", map(call("/user/loadUserByUsrId", "usrId", id)).get("DEPT_ID"));

		assertEquals("用户信息已更新", multipart("/user/update", "id", id, "login_code", "lisi", "name", "李四光", "pinyin", "lsg",
				"phoneNumber", "139", "dpId", "1").get("result"));
		assertEquals("李四光", map(call("/user/loadUserByUsrId", "usrId", id)).get("NAME"));

		// After delete the user is not found by name, even without a department filter.
		assertEquals("删除用户成功", map(call("/user/delete", "usrId", id, "dpId", "1")).get("result"));
		assertEquals(0, list(call("/user/loadUserByDpId", "userName", "李四光")).size());
	}

	/**
	 * The stored photo file name is kept in SPARE1 and resolved under the web application's upload
	 * folder.
	 */
	private File photo(String loginCode) {
		return new File("src/main/webapp/upload/user_photo", jdbc.queryForObject(
				"SELECT SPARE1 FROM JF_USER WHERE LOGIN_CODE = ? AND DELETE_BIT = 0", String.class, loginCode));
	}

	@Test
	public void photosAreImagesOfTheirOwnAndOutliveAFailedUpdate() throws Exception {
		// A photo with a .jsp name fails the whole add: no user row is written and no such file is
		// left in the upload folder.
		assertEquals("增加用户失败", upload("/user/add", "shell.jsp", "login_code", "jsp", "passWord", "1", "name", "脚本", "dpId", "1").get("result"));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM JF_USER WHERE LOGIN_CODE = 'jsp'", Integer.class));
		assertFalse(new File("src/main/webapp/upload/user_photo/shell_null.jsp").exists());

		// Two uploads with the same file name get distinct stored files, so neither overwrites the
		// other.
		upload("/user/add", "me.png", "login_code", "pa", "passWord", "1", "name", "甲", "dpId", "1");
		upload("/user/add", "me.png", "login_code", "pb", "passWord", "1", "name", "乙", "dpId", "1");
		assertFalse(photo("pa").equals(photo("pb")));
		assertTrue(photo("pa").isFile() && photo("pb").isFile());

		// An update using another user's login code is refused with ckLogcd false, and the user's
		// existing photo file is still there afterwards.
		assertEquals("false", upload("/user/update", "new.png", "id", userId("pa"), "login_code", "ADMIN", "name", "甲", "dpId", "1",
				"ex_photo", photo("pa").getName()).get("ckLogcd"));
		assertTrue(photo("pa").isFile());
	}

	@Test
	public void updateRefusesAnotherUsersLoginCode() throws Exception {
		multipart("/user/add", "login_code", "wangwu", "passWord", "1", "name", "王五", "dpId", "1");
		String id = userId("wangwu");
		// The refused update leaves the stored login code unchanged.
		assertEquals("false", multipart("/user/update", "id", id, "login_code", "ADMIN", "name", "王五", "dpId", "1").get("ckLogcd"));
		assertEquals("wangwu", map(call("/user/loadUserByUsrId", "usrId", id)).get("LOGIN_CODE"));
	}

	@Test
	public void passwordsAreResetCheckedAndChanged() throws Exception {
		multipart("/user/add", "login_code", "zhaoliu", "passWord", "abc", "name", "赵六", "dpId", "1");
		String id = userId("zhaoliu");
		// Init answers 1 and resets the password, as the sign-in with 888888 below then shows.
		assertEquals("1", call("/user/init", "usrId", id));
		// A new session replaces the admin one so the password calls below act for this user.
		session = new org.springframework.mock.web.MockHttpSession();
		mvc.perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post("/login").session(session)
				.header("User-Agent", "curl").param("loginCode", "zhaoliu").param("password", "888888"))
				.andExpect(org.springframework.test.web.servlet.result.MockMvcResultMatchers.content().string("success"));

		assertEquals("true", call("/user/pswcheck", "oldpsw", "888888"));
		assertEquals("false", call("/user/pswcheck", "oldpsw", "abc"));
		// save_password answers not_match for a wrong original and success otherwise; pswmodify
		// with a wrong old password answers an error message and leaves the password as it was.
		assertEquals("not_match", call("/save_password", "original_password", "abc", "new_password", "x1"));
		assertEquals("success", call("/save_password", "original_password", "888888", "new_password", "x1"));
		assertEquals("true", call("/user/pswcheck", "oldpsw", "x1"));
		assertEquals("原密码错误", map(call("/user/pswmodify", "oldpsw", "abc", "newpsw", "x2")).get("result"));
		assertEquals("true", call("/user/pswcheck", "oldpsw", "x1"));
		call("/user/pswmodify", "oldpsw", "x1", "newpsw", "x2");
		assertEquals("true", call("/user/pswcheck", "oldpsw", "x2"));
	}
}
