/*
 * Part of the Oracle stand-in (stubs/): rewrites the Oracle syntax that H2 in Oracle mode lacks into
 * H2 syntax, on the tokens of the statement (never on particular statement texts):
 * - START WITH ... CONNECT BY [PRIOR] ... [ORDER SIBLINGS BY ...] becomes a WITH RECURSIVE walk in a
 *   derived table, ordered depth first with siblings in ORDER SIBLINGS BY order; the block's WHERE
 *   filters after the walk; a START WITH that names an outer query's column is applied outside;
 * - a = b(+) in a comma-separated FROM list becomes LEFT JOIN ... ON;
 * - A FULL [OUTER] JOIN B ON c becomes A LEFT JOIN B plus the rows of B that match no A;
 * - a bare ? as a select-list item becomes CAST(? AS VARCHAR(4000));
 * - in TO_DATE('text', ...) a run of blanks in the text becomes one, as Oracle's format matching takes it.
 * Where a rewrite repeats or moves a ?, paramOrigin tells for each new ? the caller's index.
 */
package oraclestub;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OracleSqlRewriter {

	static final int WORD = 0, STRING = 1, NUMBER = 2, PARAM = 3, SYMBOL = 4;

	static final class Tok {
		final int type;
		final String text;
		final int param;

		Tok(int type, String text, int param) {
			this.type = type;
			this.text = text;
			this.param = param;
		}

		boolean is(String word) {
			return (type == WORD || type == SYMBOL) && text.equalsIgnoreCase(word);
		}
	}

	/** The rewritten text and, for each of its ? in order, the caller's parameter index (1-based). */
	public static final class Result {
		public final String sql;
		public final int[] paramOrigin;

		Result(String sql, int[] paramOrigin) {
			this.sql = sql;
			this.paramOrigin = paramOrigin;
		}
	}

	private static final List<String> CLAUSES = Arrays.asList("WHERE", "START", "CONNECT", "GROUP", "HAVING", "ORDER",
			"UNION", "MINUS", "INTERSECT");

	private final Connection connection;
	private boolean changed;
	private int cteCount;

	private OracleSqlRewriter(Connection connection) {
		this.connection = connection;
	}

	/** Returns null when the statement needs no rewrite. */
	public static Result rewrite(String sql, Connection connection) throws SQLException {
		String upper = sql.toUpperCase();
		if (sql.indexOf('?') < 0 && !upper.contains("CONNECT") && !upper.contains("(+)") && !upper.contains("FULL")
				&& !upper.contains("TO_DATE")) {
			return null;
		}
		OracleSqlRewriter rewriter = new OracleSqlRewriter(connection);
		List<Tok> out = rewriter.level(tokenize(sql));
		if (!rewriter.changed) {
			return null;
		}
		List<Integer> origin = new ArrayList<Integer>();
		for (Tok t : out) {
			if (t.type == PARAM) {
				origin.add(t.param);
			}
		}
		int[] paramOrigin = new int[origin.size()];
		for (int i = 0; i < paramOrigin.length; i++) {
			paramOrigin[i] = origin.get(i);
		}
		return new Result(render(out), paramOrigin);
	}

	static List<Tok> tokenize(String sql) {
		List<Tok> toks = new ArrayList<Tok>();
		int n = sql.length(), i = 0, param = 0;
		while (i < n) {
			char c = sql.charAt(i);
			char next = i + 1 < n ? sql.charAt(i + 1) : '\0';
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '-' && next == '-') {
				while (i < n && sql.charAt(i) != '\n') {
					i++;
				}
			} else if (c == '/' && next == '*') {
				int end = sql.indexOf("*/", i + 2);
				i = end < 0 ? n : end + 2;
			} else if (c == '\'' || c == '"') {
				i++;
				while (i < n) {
					if (sql.charAt(i) == c) {
						if (i + 1 < n && sql.charAt(i + 1) == c) {
							i += 2;
							continue;
						}
						break;
					}
					i++;
				}
				i = Math.min(i + 1, n);
				toks.add(new Tok(c == '\'' ? STRING : WORD, sql.substring(start, i), 0));
			} else if (Character.isLetter(c) || c == '_' || c == '$' || c == '#') {
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_$#".indexOf(sql.charAt(i)) >= 0)) {
					i++;
				}
				toks.add(new Tok(WORD, sql.substring(start, i), 0));
			} else if (Character.isDigit(c) || (c == '.' && Character.isDigit(next))) {
				while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
					i++;
				}
				toks.add(new Tok(NUMBER, sql.substring(start, i), 0));
			} else if (c == '?') {
				i++;
				toks.add(new Tok(PARAM, "?", ++param));
			} else {
				String two = sql.substring(i, Math.min(i + 2, n));
				i += Arrays.asList("||", "<=", ">=", "<>", "!=").contains(two) ? 2 : 1;
				toks.add(new Tok(SYMBOL, sql.substring(start, i), 0));
			}
		}
		return toks;
	}

	static String render(List<Tok> toks) {
		StringBuilder sb = new StringBuilder();
		Tok prev = null;
		for (Tok t : toks) {
			if (prev != null && !prev.is(".") && !t.is(".")) {
				sb.append(' ');
			}
			sb.append(t.text);
			prev = t;
		}
		return sb.toString();
	}

	private static List<Tok> words(String text) {
		return tokenize(text);
	}

	/** Rewrites one parenthesis level: the inner levels first, then this one. */
	private List<Tok> level(List<Tok> toks) throws SQLException {
		List<Tok> done = new ArrayList<Tok>();
		for (int i = 0; i < toks.size(); i++) {
			Tok t = toks.get(i);
			done.add(t);
			if (t.is("TO_DATE") && i + 2 < toks.size() && toks.get(i + 2).type == STRING && toks.get(i + 2).text.contains("  ")) {
				toks.set(i + 2, new Tok(STRING, toks.get(i + 2).text.replaceAll(" +", " "), 0));
				changed = true;
			}
			if (t.is("(")) {
				int close = matching(toks, i);
				done.addAll(level(new ArrayList<Tok>(toks.subList(i + 1, close))));
				done.add(toks.get(close));
				i = close;
			}
		}
		done = castSelectParams(done);
		if (indexOf(done, 0, "CONNECT") >= 0) {
			return connectBy(done);
		}
		done = fullJoin(done);
		return outerJoin(done);
	}

	private static int matching(List<Tok> toks, int open) {
		int depth = 0;
		for (int i = open; i < toks.size(); i++) {
			if (toks.get(i).is("(")) {
				depth++;
			} else if (toks.get(i).is(")") && --depth == 0) {
				return i;
			}
		}
		return toks.size() - 1;
	}

	/** Index of the first word at parenthesis depth 0 from start, or -1. */
	private static int indexOf(List<Tok> toks, int start, String word) {
		return find(toks, start, Arrays.asList(word.toUpperCase()));
	}

	/** Index of the next clause keyword at depth 0 from start, or the size. */
	private static int clauseEnd(List<Tok> toks, int start) {
		int at = find(toks, start, CLAUSES);
		return at < 0 ? toks.size() : at;
	}

	/** Index of the first of the (upper-case) words at parenthesis depth 0 from start, or -1. */
	private static int find(List<Tok> toks, int start, List<String> words) {
		int depth = 0;
		for (int i = start; i < toks.size(); i++) {
			Tok t = toks.get(i);
			if (t.is("(")) {
				depth++;
			} else if (t.is(")")) {
				depth--;
			} else if (depth == 0 && t.type == WORD && words.contains(t.text.toUpperCase())) {
				return i;
			}
		}
		return -1;
	}

	/** Splits at depth-0 occurrences of the separator (a symbol such as "," or a word such as AND). */
	private static List<List<Tok>> split(List<Tok> toks, String separator) {
		List<List<Tok>> parts = new ArrayList<List<Tok>>();
		List<Tok> part = new ArrayList<Tok>();
		int depth = 0;
		for (Tok t : toks) {
			if (t.is("(")) {
				depth++;
			} else if (t.is(")")) {
				depth--;
			}
			if (depth == 0 && t.is(separator)) {
				parts.add(part);
				part = new ArrayList<Tok>();
			} else {
				part.add(t);
			}
		}
		parts.add(part);
		return parts;
	}

	private static List<Tok> join(List<List<Tok>> parts, String separator) {
		List<Tok> out = new ArrayList<Tok>();
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) {
				out.addAll(words(separator));
			}
			out.addAll(parts.get(i));
		}
		return out;
	}

	private static List<Tok> sub(List<Tok> toks, int from, int to) {
		return new ArrayList<Tok>(toks.subList(Math.max(0, Math.min(from, toks.size())), Math.max(0, Math.min(to, toks.size()))));
	}

	/** SELECT ..., ? alias, ... FROM: H2 refuses an untyped parameter there. */
	private List<Tok> castSelectParams(List<Tok> toks) {
		int select = indexOf(toks, 0, "SELECT");
		if (select < 0) {
			return toks;
		}
		int from = indexOf(toks, select, "FROM");
		int end = from < 0 ? toks.size() : from;
		List<List<Tok>> items = split(sub(toks, select + 1, end), ",");
		boolean cast = false;
		for (List<Tok> item : items) {
			boolean bare = !item.isEmpty() && item.get(0).type == PARAM
					&& (item.size() == 1 || (item.size() == 2 && item.get(1).type == WORD)
							|| (item.size() == 3 && item.get(1).is("AS")));
			if (bare) {
				Tok param = item.remove(0);
				List<Tok> wrapped = words("CAST ( ? AS VARCHAR ( 4000 ) )");
				wrapped.set(2, param);
				item.addAll(0, wrapped);
				cast = true;
			}
		}
		if (!cast) {
			return toks;
		}
		changed = true;
		List<Tok> out = sub(toks, 0, select + 1);
		out.addAll(join(items, ","));
		out.addAll(sub(toks, end, toks.size()));
		return out;
	}

	/** SELECT s FROM A FULL [OUTER] JOIN B ON c [WHERE w] rest. */
	private List<Tok> fullJoin(List<Tok> toks) {
		int full = indexOf(toks, 0, "FULL");
		int select = indexOf(toks, 0, "SELECT");
		int from = indexOf(toks, 0, "FROM");
		if (full < 0 || select < 0 || from < 0 || full < from) {
			return toks;
		}
		int join = indexOf(toks, full, "JOIN");
		int on = indexOf(toks, join, "ON");
		int end = clauseEnd(toks, on);
		List<Tok> a = sub(toks, from + 1, full);
		List<Tok> b = sub(toks, join + 1, on);
		List<Tok> cond = sub(toks, on + 1, end);
		List<Tok> where = new ArrayList<Tok>();
		int rest = end;
		if (end < toks.size() && toks.get(end).is("WHERE")) {
			rest = clauseEnd(toks, end + 1);
			where = sub(toks, end + 1, rest);
		}
		List<Tok> head = sub(toks, 0, from + 1);
		List<Tok> out = new ArrayList<Tok>(head);
		out.addAll(a);
		out.addAll(words("LEFT JOIN"));
		out.addAll(b);
		out.addAll(words("ON"));
		out.addAll(cond);
		if (!where.isEmpty()) {
			out.addAll(words("WHERE"));
			out.addAll(where);
		}
		out.addAll(words("UNION ALL"));
		out.addAll(head);
		out.addAll(b);
		out.addAll(words("LEFT JOIN"));
		out.addAll(a);
		out.addAll(words("ON 1 = 0 WHERE NOT EXISTS ( SELECT 1 FROM"));
		out.addAll(a);
		out.addAll(words("WHERE"));
		out.addAll(cond);
		out.addAll(words(")"));
		if (!where.isEmpty()) {
			out.addAll(words("AND ("));
			out.addAll(where);
			out.addAll(words(")"));
		}
		out.addAll(sub(toks, rest, toks.size()));
		changed = true;
		return out;
	}

	/** SELECT s FROM f1, f2 WHERE f1.x = f2.y(+) AND ... rest. */
	private List<Tok> outerJoin(List<Tok> toks) {
		int from = indexOf(toks, 0, "FROM");
		int where = from < 0 ? -1 : indexOf(toks, from, "WHERE");
		if (where < 0) {
			return toks;
		}
		int end = clauseEnd(toks, where + 1);
		List<List<Tok>> conds = split(sub(toks, where + 1, end), "AND");
		List<List<Tok>> items = split(sub(toks, from + 1, where), ",");
		List<String> optional = new ArrayList<String>();
		List<List<Tok>> ons = new ArrayList<List<Tok>>();
		List<List<Tok>> kept = new ArrayList<List<Tok>>();
		for (List<Tok> cond : conds) {
			String alias = null;
			for (int i = 0; i + 3 < cond.size(); i++) {
				if (cond.get(i + 1).is("(") && cond.get(i + 2).is("+") && cond.get(i + 3).is(")")) {
					alias = i >= 2 && cond.get(i - 1).is(".") ? cond.get(i - 2).text.toUpperCase() : "";
					cond.subList(i + 1, i + 4).clear();
				}
			}
			if (alias == null) {
				kept.add(cond);
				continue;
			}
			int at = optional.indexOf(alias);
			if (at < 0) {
				optional.add(alias);
				ons.add(cond);
			} else {
				ons.get(at).addAll(words("AND"));
				ons.get(at).addAll(cond);
			}
		}
		if (optional.isEmpty()) {
			return toks;
		}
		List<List<Tok>> required = new ArrayList<List<Tok>>();
		List<Tok> joins = new ArrayList<Tok>();
		for (List<Tok> item : items) {
			int at = optional.indexOf(item.get(item.size() - 1).text.toUpperCase());
			if (at < 0) {
				required.add(item);
			} else {
				joins.addAll(words("LEFT JOIN"));
				joins.addAll(item);
				joins.addAll(words("ON"));
				joins.addAll(ons.get(at));
			}
		}
		List<Tok> out = sub(toks, 0, from + 1);
		out.addAll(join(required, "CROSS JOIN"));
		out.addAll(joins);
		if (!kept.isEmpty()) {
			out.addAll(words("WHERE"));
			out.addAll(join(kept, "AND"));
		}
		out.addAll(sub(toks, end, toks.size()));
		changed = true;
		return out;
	}

	/** SELECT s FROM f [WHERE w] START WITH sw CONNECT BY [NOCYCLE] cb [ORDER SIBLINGS BY ob] rest. */
	private List<Tok> connectBy(List<Tok> toks) throws SQLException {
		int from = indexOf(toks, 0, "FROM");
		int fromEnd = clauseEnd(toks, from + 1);
		List<Tok> source = sub(toks, from + 1, fromEnd);
		List<Tok> where = new ArrayList<Tok>(), sw = new ArrayList<Tok>(), cb = new ArrayList<Tok>(),
				siblings = new ArrayList<Tok>(), rest = new ArrayList<Tok>();
		int i = fromEnd;
		while (i < toks.size()) {
			int end = clauseEnd(toks, i + 1);
			Tok t = toks.get(i);
			if (t.is("WHERE")) {
				where = sub(toks, i + 1, end);
			} else if (t.is("START")) {
				sw = sub(toks, i + 2, end);
			} else if (t.is("CONNECT")) {
				cb = sub(toks, toks.get(i + 2).is("NOCYCLE") ? i + 3 : i + 2, end);
			} else if (t.is("ORDER") && toks.get(i + 1).is("SIBLINGS")) {
				siblings = sub(toks, i + 3, end);
			} else {
				rest = sub(toks, i, toks.size());
				break;
			}
			i = end;
		}
		Tok last = source.get(source.size() - 1);
		String alias = source.size() > 1 && last.type == WORD ? last.text : render(source);
		List<String> columns = columns("SELECT " + alias + ".* FROM " + render(source));
		boolean correlated = false;
		for (int k = 0; k + 2 < sw.size(); k++) {
			if (sw.get(k).type == WORD && sw.get(k + 1).is(".") && !sw.get(k).text.equalsIgnoreCase(alias)) {
				correlated = true;
			}
		}
		String cte = "\"__T" + (++cteCount) + "\"";
		StringBuilder colList = new StringBuilder();
		StringBuilder rootCols = new StringBuilder();
		StringBuilder rootList = new StringBuilder();
		StringBuilder priorRoots = new StringBuilder();
		for (String c : columns) {
			colList.append(colList.length() > 0 ? ", " : "").append(quote(c));
			rootCols.append(", ").append(alias).append('.').append(quote(c));
			rootList.append(", ").append(quote("__R_" + c));
			priorRoots.append(", \"__P\".").append(quote("__R_" + c));
		}
		List<Tok> ranked = words("( SELECT " + alias + ".* , ROW_NUMBER ( ) OVER ( " + (siblings.isEmpty() ? "" : "ORDER BY"));
		ranked.addAll(siblings);
		ranked.addAll(words(") \"__RK\" FROM"));
		ranked.addAll(source);
		ranked.addAll(words(") " + alias));
		String segment = "LPAD ( " + alias + ".\"__RK\" , 12 , '0' )";

		List<Tok> d = words("( SELECT " + colList + (correlated ? rootList : "") + " FROM ( WITH RECURSIVE " + cte + " ( "
				+ colList + ", \"__RK\", \"__PATH\"" + (correlated ? rootList : "") + " ) AS ( SELECT " + alias
				+ ".* , CAST ( " + segment + " AS VARCHAR ( 4000 ) )" + (correlated ? rootCols : "") + " FROM");
		d.addAll(ranked);
		if (!correlated) {
			d.addAll(words("WHERE"));
			d.addAll(sw);
		}
		d.addAll(words("UNION ALL SELECT " + alias + ".* , \"__P\".\"__PATH\" || " + segment
				+ (correlated ? priorRoots : "") + " FROM"));
		d.addAll(ranked);
		d.addAll(words(", " + cte + " \"__P\" WHERE"));
		d.addAll(qualify(cb, alias, columns, null));
		d.addAll(words(") SELECT * FROM " + cte + " ) \"__W\" ORDER BY \"__PATH\" ) " + alias));

		List<Tok> out = sub(toks, 0, from + 1);
		out.addAll(d);
		List<List<Tok>> filters = new ArrayList<List<Tok>>();
		if (!where.isEmpty()) {
			filters.add(where);
		}
		if (correlated) {
			filters.add(qualify(sw, alias, columns, "__R_"));
		}
		if (!filters.isEmpty()) {
			out.addAll(words("WHERE"));
			for (int k = 0; k < filters.size(); k++) {
				out.addAll(words(k > 0 ? "AND (" : "("));
				out.addAll(filters.get(k));
				out.addAll(words(")"));
			}
		}
		out.addAll(rest);
		changed = true;
		return out;
	}

	/**
	 * Qualifies the block's columns in a condition: PRIOR x becomes "__P".x, an unqualified column
	 * alias.x; with a root prefix, the block's columns become alias."__R_x" (the walk's root row).
	 */
	private static List<Tok> qualify(List<Tok> cond, String alias, List<String> columns, String rootPrefix) {
		List<Tok> out = new ArrayList<Tok>();
		for (int i = 0; i < cond.size(); i++) {
			Tok t = cond.get(i);
			boolean qualified = i + 2 < cond.size() && t.type == WORD && cond.get(i + 1).is(".");
			if (t.is("PRIOR")) {
				int col = i + 2 < cond.size() && cond.get(i + 2).is(".") ? i + 3 : i + 1;
				out.addAll(words("\"__P\" . " + quote(unquote(cond.get(col).text))));
				i = col;
			} else if (qualified && t.text.equalsIgnoreCase(alias)) {
				String col = unquote(cond.get(i + 2).text);
				out.addAll(words(alias + " . " + quote(rootPrefix == null ? col : rootPrefix + col)));
				i += 2;
			} else if (qualified) {
				out.addAll(cond.subList(i, i + 3));
				i += 2;
			} else if (t.type == WORD && isColumn(t.text, columns) && (i == 0 || !cond.get(i - 1).is("."))
					&& (i + 1 >= cond.size() || !cond.get(i + 1).is("("))) {
				String col = unquote(t.text);
				out.addAll(words(alias + " . " + quote(rootPrefix == null ? col : rootPrefix + col)));
			} else {
				out.add(t);
			}
		}
		return out;
	}

	private static boolean isColumn(String word, List<String> columns) {
		for (String c : columns) {
			if (c.equalsIgnoreCase(unquote(word))) {
				return true;
			}
		}
		return false;
	}

	private static String unquote(String word) {
		return word.startsWith("\"") ? word.substring(1, word.length() - 1) : word.toUpperCase();
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/** The column names of a query, read from its metadata without running it. */
	private List<String> columns(String query) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(query);
		try {
			ResultSetMetaData md = ps.getMetaData();
			List<String> names = new ArrayList<String>();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				names.add(md.getColumnLabel(i));
			}
			return names;
		} finally {
			ps.close();
		}
	}
}
