/*
 * Part of the Oracle stand-in (stubs/): the Oracle functions that H2 lacks, TO_NUMBER and the
 * aggregate WM_CONCAT, registered on every connection the stand-in driver opens.
 */
package oraclestub;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.h2.api.AggregateFunction;

public class OracleFunctions {

	/** TO_NUMBER(text): null or blank gives null; text that is not a number fails as in Oracle. */
	public static BigDecimal toNumber(String value) throws SQLException {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		try {
			return new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			throw new SQLException("ORA-01722: invalid number: " + value, "22018");
		}
	}

	/** WM_CONCAT(x): the non-null values joined by commas, null when there are none. */
	public static class WmConcat implements AggregateFunction {
		private final List<String> values = new ArrayList<String>();

		@Override
		public void init(Connection conn) {
		}

		@Override
		public int getType(int[] inputTypes) {
			return Types.VARCHAR;
		}

		@Override
		public void add(Object value) {
			if (value != null) {
				values.add(value.toString());
			}
		}

		@Override
		public Object getResult() {
			return values.isEmpty() ? null : String.join(",", values);
		}
	}
}
