/*
 * Oracle stand-in (stubs/): no Oracle server can be had here, so this JDBC driver opens H2 in Oracle
 * mode (in memory, kept while the JVM lives), registers TO_NUMBER and WM_CONCAT on connect, and passes
 * each statement through OracleSqlRewriter. URL: jdbc:oraclestub:mem:NAME.
 */
package oraclestub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class OracleStubDriver implements Driver {

	private static final String PREFIX = "jdbc:oraclestub:";

	private static final Map<String, OracleSqlRewriter.Result> REWRITTEN = new ConcurrentHashMap<String, OracleSqlRewriter.Result>();

	private static final OracleSqlRewriter.Result UNCHANGED = new OracleSqlRewriter.Result(null, null);

	static {
		try {
			DriverManager.registerDriver(new OracleStubDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection h2 = new org.h2.Driver().connect(
				"jdbc:h2:" + url.substring(PREFIX.length()) + ";MODE=Oracle;DB_CLOSE_DELAY=-1", info);
		Statement st = h2.createStatement();
		try {
			st.execute("CREATE ALIAS IF NOT EXISTS TO_NUMBER FOR 'oraclestub.OracleFunctions.toNumber'");
			st.execute("CREATE AGGREGATE IF NOT EXISTS WM_CONCAT FOR 'oraclestub.OracleFunctions$WmConcat'");
		} finally {
			st.close();
		}
		return (Connection) wrap(h2, Connection.class, null);
	}

	static OracleSqlRewriter.Result rewrite(String sql, Connection h2) throws SQLException {
		OracleSqlRewriter.Result result = REWRITTEN.get(sql);
		if (result == null) {
			result = OracleSqlRewriter.rewrite(sql, h2);
			REWRITTEN.put(sql, result == null ? UNCHANGED : result);
		}
		return result == null || result == UNCHANGED ? null : result;
	}

	/**
	 * Proxies a connection or statement: SQL arguments are rewritten, statements made from a
	 * connection are proxied too, and a prepared statement's parameter setters reach every place
	 * that the rewrite gave the caller's index.
	 */
	private static Object wrap(final Object target, Class<?> type, final int[] paramOrigin) {
		return Proxy.newProxyInstance(OracleStubDriver.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				try {
					if (target instanceof Connection && args != null && args.length > 0 && args[0] instanceof String
							&& (method.getName().equals("prepareStatement") || method.getName().equals("prepareCall"))) {
						OracleSqlRewriter.Result result = rewrite((String) args[0], (Connection) target);
						if (result != null) {
							args[0] = result.sql;
						}
						Class<?> kind = method.getName().equals("prepareCall") ? CallableStatement.class : PreparedStatement.class;
						return wrap(method.invoke(target, args), kind, result == null ? null : result.paramOrigin);
					}
					if (target instanceof Connection && method.getName().equals("createStatement")) {
						return wrap(method.invoke(target, args), Statement.class, null);
					}
					if (target instanceof Statement && args != null && args.length > 0 && args[0] instanceof String
							&& (method.getName().startsWith("execute") || method.getName().equals("addBatch"))) {
						OracleSqlRewriter.Result result = rewrite((String) args[0], ((Statement) target).getConnection());
						if (result != null) {
							args[0] = result.sql;
						}
					}
					// When the rewrite has remapped parameters, a setter is applied to every
					// rewritten slot that maps back to the caller's index. A setter whose index
					// maps to no slot reaches no statement and returns null without error, whereas
					// Oracle's driver throws SQLException for an invalid parameter index.
					if (paramOrigin != null && method.getDeclaringClass() == PreparedStatement.class
							&& method.getName().startsWith("set") && args != null && args[0] instanceof Integer) {
						int index = (Integer) args[0];
						Object value = null;
						for (int i = 0; i < paramOrigin.length; i++) {
							if (paramOrigin[i] == index) {
								args[0] = i + 1;
								value = method.invoke(target, args);
							}
						}
						return value;
					}
					return method.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw e.getTargetException();
				}
			}
		});
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
