/*
 * Chooses the divider after a model: a CardFooter before each list header and after the last
 * model.
 */
package com.garmerex.arc.view;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.list.ListItem;

import java.util.List;

public class DividerSpec implements com.garmerex.storm.ui.lib.spec.DividerSpec {
	@Override
	public ListItem shouldAddDivider(int index, List<Model> models) {
		// With three models, index 1 checks model 2, while index 2 is last and falls through to a
		// footer.
		if (index < models.size() - 1) {
			return (models.get(index + 1) instanceof com.garmerex.storm.ui.model.list.List.ListHeader) ? new CardFooter() : null;
		}
		return new CardFooter();
	}
}
