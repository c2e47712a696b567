/*
 * Checks three helpers: FilterRule copying and its key text, DateUtils comparing a date with today
 * and giving the current time, and TaskRunner tracking which task it runs. The TaskRunner test
 * uses tasks that block until released, so the test decides when each one ends and polls for the
 * runner's current task.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class RulesTest {

	private static FilterRule rule(String type, FilterMatcher filter) {
		FilterRule rule = new FilterRule();
		rule.type = type;
		rule.value = "v";
		rule.priority = 2;
		rule.filter = filter;
		return rule;
	}

	@Test
	public void aCopiedRuleHasItsOwnCopyOfARegexOrRangeFilterInItsKey() {
		RegexFilter regex = new RegexFilter();
		regex.pattern = "^a+$";
		FilterRule copy = new FilterRule();
		// copyFrom gives the copy a filter object of its own rather than the original's.
		copy.copyFrom(rule("REGEX", regex));
		assertNotSame(regex, copy.filter);
		assertEquals("REGEXv24^a+$", copy.toKey());

		RangeFilter range = new RangeFilter();
		range.min = 3;
		range.max = 9;
		copy.copyFrom(rule("range", range));
		// A range filter adds its min and max to the key, here 3-9.
		assertEquals("rangev243-9", copy.toKey());

		// The same range filter under the type word is not copied, so filter is null and the key
		// has no filter part.
		copy.copyFrom(rule("word", range));
		assertNull(copy.filter);
		assertEquals("wordv24", copy.toKey());
	}

	@Test
	public void onlyADateAfterTodayComparesAsLater() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		// Calendar counts months from 0 and DateValue from 1, hence the +1.
		DateValue tomorrow = new DateValue(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		assertEquals(1, DateUtils.compareWithToday(tomorrow));
		day.add(Calendar.DAY_OF_MONTH, -2);
		DateValue yesterday = new DateValue(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		assertEquals(-1, DateUtils.compareWithToday(yesterday));
		// A null date compares as earlier.
		assertEquals(-1, DateUtils.compareWithToday(null));

		long before = System.currentTimeMillis();
		// currentTimeString gives epoch milliseconds as text, which must fall between two clock
		// readings taken around it.
		long now = Long.parseLong(DateUtils.currentTimeString());
		assertTrue(now >= before && now <= System.currentTimeMillis());
	}

	/**
	 * execute waits on the task's own monitor until release is called; an interrupt also ends it.
	 */
	private static class Blocking implements Task {
		private boolean released = false;

		public synchronized void execute() {
			while (!released) {
				try {
					wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		synchronized void release() {
			released = true;
			notifyAll();
		}
	}

	/**
	 * Polls up to two seconds for the runner's current task to become the given one, then asserts
	 * it.
	 */
	private static void awaitCurrent(TaskRunner runner, Task task) throws InterruptedException {
		for (int i = 0; i < 200 && TaskRunner.getCurrentTask(runner) != task; i++) {
			Thread.sleep(10);
		}
		assertSame(task, TaskRunner.getCurrentTask(runner));
	}

	@Test
	public void anEndedTaskIsClearedUnlessANewerOneWasStarted() throws Exception {
		TaskRunner runner = new TaskRunner();
		Blocking first = new Blocking();
		Blocking second = new Blocking();
		runner.start(first);
		// The second starts while the first still blocks. When the first ends, the current task
		// must stay the second, and only the second ending clears it to null.
		runner.start(second);
		first.release();
		Thread.sleep(50);
		awaitCurrent(runner, second);
		second.release();
		awaitCurrent(runner, null);
	}
}
