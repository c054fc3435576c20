/*
 * Drives the toolbar's explode, undo and redo listeners against a command queue that records undo,
 * and checks how commands move between its undo and redo stacks. The first test walks one edit
 * through undo and redo, then shows a fresh edit dropping the redo. The second queues 25 edits and
 * checks that only 20 stay undoable. CommandFactory.instance is a shared static, so tearDown
 * clears it after each test.
 */
package app.editor.toolbar

import app.command.CommandFactory
import app.command.CommandQueue
import com.badlogic.gdx.Input
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job: undo and redo of the configurator's edit commands. The editor toolbar's explode button
 * queues an edit command, the queue runs it at its next flush and records it, and the toolbar's
 * undo and redo buttons move it between the queue's undo and redo stacks.
 */
@RunWith(RobolectricTestRunner::class)
class UndoRedoTest {

    @After
    fun tearDown() {
        CommandFactory.instance = null
    }

    @Test
    fun undoneCommandIsRedoneAndANewEditDropsTheRedo() {
        // The command factory and queue as the engine sets them up, recording undo.
        val queue = CommandQueue()
        queue.recordUndo = true
        CommandFactory.instance = CommandFactory(queue)
        val explode = ExplodeListener(null, Input.Buttons.LEFT)
        val undo = UndoListener(null, Input.Buttons.LEFT)
        val redo = RedoListener(null, Input.Buttons.LEFT)

        // A click only enqueues the command; it reaches the undo stack at the flush, hence the
        // count going from 0 to 1.
        explode.clicked(null, 0f, 0f)
        assertEquals(0, queue.undoCount())
        queue.flush()
        assertEquals(1, queue.undoCount())
        val edit = queue.undoStack.peek()

        undo.clicked(null, 0f, 0f)
        assertEquals(0, queue.undoCount())
        assertSame(edit, queue.redoStack.peek())

        redo.clicked(null, 0f, 0f)
        assertTrue(queue.redoStack.isEmpty())
        assertSame(edit, queue.undoStack.peek())

        // Undone again, then a new edit: the undone one can no longer be redone.
        undo.clicked(null, 0f, 0f)
        // The redo stack is emptied by the click itself, before the flush runs the new command.
        explode.clicked(null, 0f, 0f)
        assertTrue(queue.redoStack.isEmpty())
        queue.flush()
        assertEquals(1, queue.undoCount())
        // With nothing left to redo, this click leaves the undo count at 1.
        redo.clicked(null, 0f, 0f)
        assertEquals(1, queue.undoCount())
    }

    @Test
    fun undoKeepsTheTwentyLatestEdits() {
        val queue = CommandQueue()
        queue.recordUndo = true
        CommandFactory.instance = CommandFactory(queue)
        val explode = ExplodeListener(null, Input.Buttons.LEFT)
        explode.clicked(null, 0f, 0f)
        queue.flush()
        val oldest = queue.undoStack.peek()

        // That makes 1 + 24 = 25 edits. Keeping 20 means the 5 oldest were dropped, the first edit
        // among them.
        repeat(24) { explode.clicked(null, 0f, 0f) }
        queue.flush()

        assertEquals(20, queue.undoCount())
        assertTrue(queue.undoStack.none { it === oldest })
    }
}
