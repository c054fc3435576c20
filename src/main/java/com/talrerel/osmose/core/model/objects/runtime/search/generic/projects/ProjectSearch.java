package com.talrerel.osmose.core.model.objects.runtime.search.generic.projects;

import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search;

/** Project search filter, made of project fields. */
public class ProjectSearch extends Search<ProjectField> {}
