/*
 * Combines an optional project with a list of local tags into three string adapters for customers,
 * logins and tags, each filled from the tags by their category value. Custom tags that the project
 * already carries are left out. The stored login is appended when no login tag matches it.
 */
package app.ui.util

import android.widget.ArrayAdapter
import app.preferences2.AppPreferences
import app.ui.util.ProjectHelper.ProjectInputs.CUSTOMER
import app.ui.util.ProjectHelper.ProjectInputs.LOGIN
import app.ui.util.ProjectHelper.ProjectInputs.TAGS
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory.CUSTOM
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory.CUSTOMER_NAME
import com.talrerel.osmose.core.model.objects.runtime.LocalTag.ProjectTagCategory.USER_LOGIN
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.functions.BiFunction

internal class AutocompleteAdaptersFunction(private val projectLoader: ProjectLoader) : BiFunction<Optional<Project>, List<LocalTag>, kotlin.collections.Map<ProjectHelper.ProjectInputs, ArrayAdapter<String>>> {
	@Throws(Exception::class)
	override fun apply(maybeProject: Optional<Project>, list: List<LocalTag>): Map<ProjectHelper.ProjectInputs, ArrayAdapter<String>> {
		// Each adapter starts with its own empty ArrayList, so the add calls below can grow it.
		val map = mutableMapOf(
			CUSTOMER to ArrayAdapter<String>(projectLoader.context, 17367043, ArrayList<String>()), LOGIN to ArrayAdapter<String>(projectLoader.context, 17367043, ArrayList<String>()), TAGS to ArrayAdapter<String>(projectLoader.context, 17367043, ArrayList<String>())
		)
		
		// The flag and the tags are both read from maybeProject, so they agree on presence.
		val projectTags = if (maybeProject.isPresent) {
			val tags = maybeProject.get().tagsOfCategory(CUSTOM).map { it.name() }
			Lists.newArrayListWithCapacity<String>(tags.size).apply { addAll(tags) }
		}
		else ArrayList()
		
		val maybeLogin = AppPreferences.login
		// True here means a stored login exists and no login tag has matched it yet, which is what
		// makes the later get() calls valid.
		var absent = maybeLogin.isPresent
		for (tag in list) {
			when (tag.category()) {
				USER_LOGIN.dbValue -> {
					if (absent && tag.name() == maybeLogin.get()){
						absent = false
					}
					map[LOGIN]!!.add(tag.name())
				}
				CUSTOMER_NAME.dbValue -> map[CUSTOMER]!!.add(tag.name())
				// Example: if the project has custom tag "A", a listed custom tag "A" is skipped
				// and a listed custom tag "B" is added.
				CUSTOM.dbValue -> if (!projectTags.contains(tag.name())) {
					map[TAGS]!!.add(tag.name())
				}
				else -> {
				}
			}
		}
		if (absent) {
			map[LOGIN]!!.add(maybeLogin.get())
		}
		
		return map
	}
}
