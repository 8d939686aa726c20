/*
 * Runs SQL on a connection taken from ConnectionFactory for each public call and closes it in a
 * finally block, so nothing is kept between calls. doQuery and doUpData bind positional arguments
 * through setArgs. tableExist and colExist share exist, which asks the connection's
 * DatabaseMetaData. getDbType reduces the product name to a short label, and getUniqueId
 * increments named counters in common_unique_id inside one transaction.
 */
package net.quavanex.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.msq.file.dbo.ConnectionFactory;

/**
 * 数据库操作基类,每次操作从 ConnectionFactory 取得连接,用完归还
 */
public class DbBase {

	public DbBase() {
	}

	/**
	 * 查询,每行一个 Map,键为大写的列名
	 */
	public List<Map<String, Object>> doQuery(String sql) throws SQLException {
		return doQuery(sql, new Object[0]);
	}

	public List<Map<String, Object>> doQuery(String sql, Object[] args) throws SQLException {
		Connection conn = ConnectionFactory.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			setArgs(ps, args, null);
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> row = new HashMap<String, Object>();
				// Keys are the column labels upper-cased, so an alias written as Account comes
				// back as ACCOUNT; two labels that differ only in case share one key, and the
				// later column wins.
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		} finally {
			conn.close();
		}
	}

	public int doUpData(String sql) throws SQLException {
		return doUpData(sql, new Object[0]);
	}

	public int doUpData(String sql, Object[] args) throws SQLException {
		return doUpData(sql, args, null);
	}

	public int doUpData(String sql, Object[] args, int[] sqlTypes) throws SQLException {
		Connection conn = ConnectionFactory.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			setArgs(ps, args, sqlTypes);
			return ps.executeUpdate();
		} finally {
			conn.close();
		}
	}

	/**
	 * A null args binds nothing. Without sqlTypes the driver infers each type from the value; with
	 * sqlTypes, which must match args by position, a null goes through setNull because a bare null
	 * carries no type. Example: args {null, 3} with {VARCHAR, INTEGER} gives setNull(1, VARCHAR)
	 * and then setObject(2, 3, INTEGER).
	 */
	private void setArgs(PreparedStatement ps, Object[] args, int[] sqlTypes) throws SQLException {
		for (int i = 0; args != null && i < args.length; i++) {
			if (sqlTypes == null) {
				ps.setObject(i + 1, args[i]);
			} else if (args[i] == null) {
				ps.setNull(i + 1, sqlTypes[i]);
			} else {
				ps.setObject(i + 1, args[i], sqlTypes[i]);
			}
		}
	}

	public boolean tableExist(String table) throws SQLException {
		return exist(table, null);
	}

	public boolean colExist(String table, String column) throws SQLException {
		return exist(table, column);
	}

	/**
	 * 由连接的元数据判断表或列是否存在,名称依次按原样、小写、大写查找
	 */
	private boolean exist(String table, String column) throws SQLException {
		Connection conn = ConnectionFactory.getConnection();
		try {
			DatabaseMetaData meta = conn.getMetaData();
			// Metadata lookups compare against the stored spelling, so a name is tried as given,
			// then lower-case, then upper-case: Puser is tried as Puser, puser, PUSER.
			String[] tables = { table, table.toLowerCase(), table.toUpperCase() };
			// The column is spelled in the same style as the table at the same index, so a
			// lower-case table is tried only with a lower-case column.
			String[] columns = column == null ? null : new String[] { column, column.toLowerCase(), column.toUpperCase() };
			for (int i = 0; i < tables.length; i++) {
				ResultSet rs = columns == null ? meta.getTables(null, null, tables[i], null) : meta.getColumns(null, null, tables[i], columns[i]);
				try {
					if (rs.next()) {
						return true;
					}
				} finally {
					rs.close();
				}
			}
			return false;
		} finally {
			conn.close();
		}
	}

	/**
	 * 数据库类型:MSSQL、ORCLE,其它数据库为其产品名称
	 */
	public String getDbType() throws SQLException {
		Connection conn = ConnectionFactory.getConnection();
		try {
			String name = conn.getMetaData().getDatabaseProductName();
			// This is a case-insensitive substring test: Microsoft SQL Server gives MSSQL, while
			// PostgreSQL is returned unchanged.
			if (name.toLowerCase().contains("sql server")) {
				return "MSSQL";
			}
			if (name.toLowerCase().contains("oracle")) {
				return "ORCLE";
			}
			return name;
		} finally {
			conn.close();
		}
	}

	/**
	 * 取得名为 name 的计数器的下一个值,计数器保存在 common_unique_id 表中
	 */
	public int getUniqueId(String name) throws SQLException {
		Connection conn = ConnectionFactory.getConnection();
		try {
			// Auto-commit is off so that the increment, any insert and the read-back commit or
			// roll back together.
			conn.setAutoCommit(false);
			PreparedStatement update = conn.prepareStatement("update common_unique_id set id = id + 1 where name = ?");
			update.setString(1, name);
			// No row updated means the counter is new, so it is created at 1.
			if (update.executeUpdate() == 0) {
				// The savepoint lets a failed insert be undone while the transaction stays open
				// for the retry in the catch block.
				Savepoint beforeInsert = conn.setSavepoint();
				try {
					PreparedStatement insert = conn.prepareStatement("insert into common_unique_id(name, id) values(?, 1)");
					insert.setString(1, name);
					insert.executeUpdate();
				} catch (SQLException e) {
					// 另一调用者同时插入了这个计数器:在它插入的记录上加一
					conn.rollback(beforeInsert);
					update.executeUpdate();
				}
			}
			PreparedStatement query = conn.prepareStatement("select id from common_unique_id where name = ?");
			query.setString(1, name);
			ResultSet rs = query.executeQuery();
			// A row exists here because the update or the insert touched it.
			rs.next();
			int id = rs.getInt(1);
			conn.commit();
			return id;
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			// Auto-commit is restored before closing, so the connection is handed back in its
			// default mode.
			conn.setAutoCommit(true);
			conn.close();
		}
	}
}
