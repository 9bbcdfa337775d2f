// Stand-in for xUtils' WhereBuilder: a WHERE clause of "column op ?" terms joined by AND, with its
// values kept apart as bind arguments. A null value gives IS NULL for "=" and IS NOT NULL otherwise.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().and(column, op, value);
	}

	WhereBuilder and(String column, String op, Object value) {
		sql.append(sql.length() == 0 ? "" : " AND ").append('"').append(column).append("\" ");
		if (value == null) {
			sql.append("=".equals(op) ? "IS NULL" : "IS NOT NULL");
		} else {
			sql.append(op).append(" ?");
			args.add(String.valueOf(value));
		}
		return this;
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
