package query;

import java.util.ArrayList;
import java.util.List;

public class LikeClauseHelper {

	/**
	 * Builds a space-separated WHERE expression and its bound values. Before seal() only the
	 * append methods work; after it only getSql and getArgs do.
	 */
	public static class WhereBuilder {
		
		private boolean first = true;
		private boolean sealed = false;
		private StringBuilder b = new StringBuilder();
		private String sql = null;
		private List<String> args = new ArrayList<>();

		/**
		 * 指定した文字列を付加します。最初の要素でない( first が false の)場合、直前に半角スペースを付加します。
		 * @param chunk 付加する文字列を指定します。
		 * @return このクラスのインスタンスを返します。
		 */
		public WhereBuilder append(String chunk) {
			if (sealed) {
				throw new IllegalStateException();
			}
			if (first) {
				first = false;
			} else {
				b.append(' ');
			}
			b.append(chunk);
			return this;
		}

		/**
		 * 指定した文字列を付加します。最初の要素でない( first が false の)場合のみ、直前に半角スペースとともに付加します。
		 * @param chunk 付加する文字列を指定します。
		 * @return このクラスのインスタンスを返します。
		 */
		public WhereBuilder appendIfPresent(String chunk) {
			if (sealed) {
				throw new IllegalStateException();
			}
			// Adds nothing while no element has been added yet, so a connective here can never
			// start the clause.
			if (!first) {
				b.append(' ');
				b.append(chunk);
			}
			return this;
		}
		
		/**
		 * 指定した文字列を付加します。最初の要素でない( first が false の)場合、直前に半角スペースを付加します。
		 * また、第二引数の内容を値リストに加えます。第三引数、第四引数に null を指定しない場合、第三引数の内容を直前に、第四引数の内容を直後に付加した値を加えます。
		 * @param chunk 付加する文字列を指定します。
		 * @return このクラスのインスタンスを返します。
		 */
		public WhereBuilder appendArg(String chunk, String text, String prefix, String suffix) {
			if (sealed) {
				throw new IllegalStateException();
			}
			if (first) {
				first = false;
			} else {
				b.append(' ');
			}
			b.append(chunk);
			// Example: text "abc" with prefix "%" and suffix "%" is bound as "%abc%".
			if (prefix != null) {
				text = prefix + text;
			}
			if (suffix != null) {
				text = text + suffix;
			}
			args.add(text);
			return this;
		}

		/*
		 * ContentResolver#query などで使うためのWhere句の値リストを抽出します。
		 * 
		 * @return このクラスを seal した際に求められた値のリストを返します。値がない場合は null を返します。
		 */
		public String[] getArgs() {
			if (!sealed) {
				throw new IllegalStateException();
			}
			// Returns null rather than an empty array when no value was added.
			String[] arr = null;
			int size = args.size();
			if (size > 0) {
				arr = args.toArray(new String[size]);
			}
			return arr;
		}

		/**
		 * それまで指定した文字列を連結し、Where句の式と値リストを確定させるようにします。
		 * このメソッドは複数回呼ぶと、IllegalStateException 例外が発生します。
		 */
		public void seal() {
			if (sealed) {
				throw new IllegalStateException();
			}
			sealed = true;
			// If nothing was appended, sql stays null, meaning no WHERE clause.
			if (!first) {
				sql = b.toString();
			}
		}
		
		public String getSql() {
			if (!sealed) {
				throw new IllegalStateException();
			}
			return sql;
		}
		
	}

	/**
	 * LIKE 句を構成する文字列を付加します。
	 * @param whereBuilder Where句を保持するクラスを指定します。
	 * @param column 対象のカラムを指定します。
	 * @param args 値の配列を指定します。
	 * @param prefix 値の前方に一律的に付加する文字列を指定します。(通常、LIKE演算子用にパーセント記号や下線記号を付加します。)
	 * @param suffix 値の後方に一律的に付加する文字列を指定します。(通常、LIKE演算子用にパーセント記号や下線記号を付加します。)
	 * @param conjunction 連言(AND / OR)を指定します。null値の場合は <em>or</em> とします。
	 */
	public static void appendLikeClause(WhereBuilder whereBuilder, String column, String[] args, String prefix, String suffix, String conjunction) {
		// An empty args array adds nothing. Two values give "( col like ? or col like ? )", with
		// the conjunction defaulting to "or".
		if (args.length > 0) {
			whereBuilder.append("(");
			for (int i = 0; i < args.length; i++) {
				if (i > 0) {
					if (conjunction != null) {
						whereBuilder.append(conjunction);
					} else {
						whereBuilder.append("or");
					}
				}
				whereBuilder.append(column);
				whereBuilder.append("like");
				// An empty value is bound as "" without prefix or suffix, so "%" + "%" cannot make
				// it match any value.
				if (args[i].length() > 0) {
					whereBuilder.appendArg("?", args[i], prefix, suffix);
				} else {
					whereBuilder.appendArg("?", args[i], "", "");
				}
			}
			whereBuilder.append(")");
		}
	}

}
