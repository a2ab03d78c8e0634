package com.zenlefen.onbeat.utils

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Helper executor which can be [shutdown] to prevent execution of further submitted runnables.
 * Use in situations where enqueued but not yet running tasks should be cancelled.
 *
 * @property executor delegated executor
 */
class ScopedExecutor(private val executor: Executor) : Executor {
  private val shutdown = AtomicBoolean()

  override fun execute(command: Runnable) {
    // Tasks submitted after shutdown are dropped at once.
    if (shutdown.get()) return
    executor.execute {
      // Checked again on the delegate thread, so tasks queued before shutdown but not yet started
      // are skipped too.
      if (shutdown.get()) return@execute
      command.run()
    }
  }

  /**
   * After this method is called, all (present and future) task submitted to this executor will
   * not run.
   */
  fun shutdown() {
    shutdown.set(true)
  }
}
