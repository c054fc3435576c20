package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures;

import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search;

/** Furniture search filter, made of furniture fields. */
public class FurnitureSearch extends Search<FurnitureField> {}
