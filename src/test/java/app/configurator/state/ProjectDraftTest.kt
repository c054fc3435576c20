/*
 * Checks how ProjectDraft copies a project's fields in loadFrom and how mergeFrom combines two
 * drafts. Fields the other draft leaves empty are kept, the tags it has are taken, and its new
 * flag is always taken.
 */
package app.configurator.state

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProjectDraftTest {

    @Test
    fun draftOfAnExistingProjectKeepsWhatAPartialDraftLeavesUnset() {
        val customer = LocalTag("Dupont", LocalTag.ProjectTagCategory.CUSTOMER_NAME.dbValue)
        val project = Project()
        project.setName("Kitchen")
        project.setPhoto(Optional.of("/photos/kitchen.jpg"))
        project.tags.add(customer)

        val draft = ProjectDraft()
        draft.loadFrom(project)
        // A draft loaded from a project describes an existing one, so it is not new.
        assertFalse(draft.isNew)
        assertEquals("Kitchen", draft.name)
        assertSame(customer, draft.customerTag)
        assertEquals("/photos/kitchen.jpg", draft.photoPath)

        // A draft of another project, its name cleared, only brings the user tag it has.
        val user = LocalTag("seller", LocalTag.ProjectTagCategory.USER_LOGIN.dbValue)
        val userProject = Project()
        userProject.setName("Other")
        userProject.tags.add(user)
        val partial = ProjectDraft()
        partial.loadFrom(userProject)
        partial.name = ""
        // partial has an empty name, no customer tag and no photo, so only its user tag and its
        // new flag, false, reach draft.
        draft.mergeFrom(partial)

        assertEquals("Kitchen", draft.name)
        assertSame(customer, draft.customerTag)
        assertSame(user, draft.userTag)
        assertEquals("/photos/kitchen.jpg", draft.photoPath)
        assertFalse(draft.isNew)

        // The new flag is always copied, even from an empty draft.
        draft.mergeFrom(ProjectDraft())
        // A draft built without loadFrom is new, and that flag overwrites the loaded one while the
        // name stays.
        assertTrue(draft.isNew)
        assertEquals("Kitchen", draft.name)
    }
}
