// Stand-in for xUtils' Selector: which rows of an entity's table to read, in which order.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy = "";
	private int limit = -1;
	private int offset;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String column, String op, Object value) {
		where = WhereBuilder.b(column, op, value);
		return this;
	}

	public Selector and(String column, String op, Object value) {
		where.and(column, op, value);
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = " ORDER BY \"" + column + "\"" + (desc ? " DESC" : "");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String[] getArgs() {
		return where == null ? new String[0] : where.getArgs();
	}

	/** The part after "SELECT * FROM table". */
	@Override
	public String toString() {
		return (where == null ? "" : " WHERE " + where) + orderBy + " LIMIT " + limit + " OFFSET " + offset;
	}
}
