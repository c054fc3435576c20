package com.talrerel.osmose.core.model.objects.runtime.search.generic.projects;

import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search;

/** Search filter over projects, made of project fields. */
public final class ProjectSearch extends Search<ProjectField> {
}
