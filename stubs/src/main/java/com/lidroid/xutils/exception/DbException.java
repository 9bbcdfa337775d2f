// Stand-in for xUtils' DbException: the checked exception every DbUtils call declares.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
