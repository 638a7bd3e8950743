/*
 * Compares customers by sortLetters, which both customers must have set.
 */
package galdetec.crm.app.common;

import java.util.Comparator;

import galdetec.crm.app.bean.Customer;

/**
 * 按拼音首字母排序客户，"#"排在最后
 */
public class PinyinComparator implements Comparator<Customer> {

	public int compare(Customer o1, Customer o2) {
		boolean other1 = o1.getSortLetters().equals("#");
		boolean other2 = o2.getSortLetters().equals("#");
		if (other1 || other2)
			return (other1 ? 1 : 0) - (other2 ? 1 : 0);
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
