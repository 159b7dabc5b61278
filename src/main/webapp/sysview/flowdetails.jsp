<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程详情</title>
</head>
<body>
	<c:if test="${not empty pdkey}">
		<h2>流程</h2>
		<p>流程KEY：<c:out value="${pdkey}" />，实例：<c:out value="${pdid}" /></p>
	</c:if>
	<h2>已办任务</h2>
	<table border="1">
		<tr><th>任务ID</th><th>执行ID</th><th>办理人</th><th>创建时间</th><th>结束时间</th><th>结果</th><th>状态</th></tr>
		<c:forEach items="${data.hislist}" var="his">
			<tr><td><c:out value="${his.id}" /></td><td><c:out value="${his.excutionid}" /></td><td><c:out value="${his.assignee}" /></td>
				<td><c:out value="${his.createtime}" /></td><td><c:out value="${his.endtime}" /></td>
				<td><c:out value="${his.outcome}" /></td><td><c:out value="${his.state}" /></td></tr>
		</c:forEach>
	</table>
</body>
</html>
