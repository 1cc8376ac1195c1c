/*
 * Checks the recipe screens end to end against an in-process server: recipes are seeded through
 * the API or published through the teacher's screen, then a parent reads them in the list and
 * detail screens, praises and comments. Each test logs in, drives the screens by taps, waits for
 * background loads to land on the main looper, and checks both what the views show and the rows
 * the server stored. seedRecipe leaves the teacher logged in, so the parent tests log in again
 * after it and before opening any screen.
 */
package com.zalvoria.libsv2.page.recipes;

import static com.zalvoria.testing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiRecipes;
import com.zalvoria.libsv2.page.log.AreaTestBase;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** 食谱 of the kindergarten home: the school's recipes, one read, praised and commented; the teacher's publish. */
public class RecipesTest extends AreaTestBase {

	/**
	 * Saves one recipe with text and two comma-separated image paths through the API as the
	 * teacher, giving the parent tests a known row, and returns the id of the first recipe row
	 * read as a String.
	 */
	private String seedRecipe() {
		login(TEACHER);
		assertFalse(ApiRecipes.saveRecipeMsg(null, null, "周一午餐：番茄炒蛋、米饭", "/files/placeholder.png,/files/course.png").hasError);
		return (String) recipes().get(0).get("id");
	}

	/**
	 * Rows of the server's recipe table, read from its database rather than through the app.
	 */
	private List<Map<String, Object>> recipes() {
		return mServer.getDb().rows("recipe");
	}

	/** The kindergarten home's 每周食谱 entry (the student app's: no publish). */
	private RecipesHomeActivity openHome() {
		return openFromKindergartenHome("每周食谱", RecipesHomeActivity.class);
	}

	private static DataListView list(Activity home) {
		return (DataListView) home.findViewById(R.id.recipes_list_view);
	}

	/**
	 * Waits for exactly one row, the seeded recipe, then taps it and runs the detail activity the
	 * tap started; the detail's content view only turns visible once its load has returned.
	 */
	private RecipesDetailActivity openFirst(RecipesHomeActivity home) {
		DataListView list = list(home);
		waitFor("the recipes", () -> list.getDataCount() == 1);
		tapRow(list, 0);
		RecipesDetailActivity detail = app.openStarted(RecipesDetailActivity.class);
		waitFor("the recipe", () -> detail.findViewById(R.id.detail_page_content).getVisibility() == View.VISIBLE);
		return detail;
	}

	@Test
	public void parentBrowsesAndReadsTheRecipes() {
		seedRecipe();
		login(PARENT);
		RecipesHomeActivity home = openHome();
		// The right button of the parent's title is the publish entry, hidden here.
		assertEquals(View.GONE, ((TopTitleView) home.findViewById(R.id.top_title_view)).getRightButton().getVisibility());
		DataListView list = list(home);
		waitFor("the recipes", () -> list.getDataCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("周一午餐：番茄炒蛋、米饭", ((android.widget.TextView) row.findViewById(R.id.item_recipe_content)).getText().toString());
		// Two images in the grid, one for each path in the seeded list.
		assertEquals(2, ((DataGridView) row.findViewById(R.id.gridView)).getDataCount());

		RecipesDetailActivity detail = openFirst(home);
		assertEquals("周一午餐：番茄炒蛋、米饭", text(detail, R.id.item_recipe_content));
		// With no praises or comments, the counters show their label text instead of a zero.
		assertEquals("赞", text(detail, R.id.item_praise_count));
		assertEquals("评论", text(detail, R.id.item_comment_count));
		assertEquals(2, ((DataGridView) detail.findViewById(R.id.gridView)).getDataCount());
	}

	@Test
	public void parentPraisesAndCommentsOnARecipe() {
		String id = seedRecipe();
		login(PARENT);
		RecipesHomeActivity home = openHome();
		RecipesDetailActivity detail = openFirst(home);

		detail.findViewById(R.id.item_btn_praise_layout).performClick();
		// The praise is sent in the background; the counter reads 1 once the answer has been
		// applied.
		waitFor("the praise", () -> "1".equals(text(detail, R.id.item_praise_count)));
		assertTrue(detail.findViewById(R.id.item_btn_praise).isSelected());
		// Praised already: a second tap sends nothing.
		detail.findViewById(R.id.item_btn_praise_layout).performClick();
		// Drains the main looper so anything the second tap posted has run before the server's
		// praise list is counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((List<?>) mServer.getDb().get(id).get("praises")).size());

		EditText input = (EditText) detail.findViewById(R.id.recipes_detail_eva_edittext);
		// Input of spaces only counts as empty, and the send is refused with the tip.
		input.setText("   ");
		detail.findViewById(R.id.recipes_detail_send_button).performClick();
		assertEquals("评论内容不能为空", ShownTips.last());
		input.setText("孩子很爱吃");
		detail.findViewById(R.id.recipes_detail_send_button).performClick();
		DataListView comments = (DataListView) detail.findViewById(R.id.recipes_detail_evaluate_list);
		waitFor("the comment", () -> comments.getDataCount() == 1);
		assertEquals("孩子很爱吃", comments.getDataItem(0).getString("content"));
		assertEquals("小明妈妈", comments.getDataItem(0).getString("nickName"));
		assertEquals("1", text(detail, R.id.item_comment_count));
		// A successful send empties the input.
		assertEquals("", input.getText().toString());

		// Back on the list, the recipe shows the new counts.
		app.backOn(home);
		// backOn pauses and resumes the list, whose reload brings the new counts; the wait also
		// checks commentCount, because the row is already there before the reload lands.
		waitFor("the counts on the list", () -> list(home).getDataCount() == 1 && list(home).getDataItem(0).getInt("commentCount") == 1);
		assertEquals(1, list(home).getDataItem(0).getInt("praiseCount"));
	}

	@Test
	public void teacherPublishesARecipe() {
		login(TEACHER);
		// The publish button shows where the screen is not opened for the student app (the
		// teacher app's; the student app has no such entry).
		Activity caller = caller();
		RecipesHomeActivity.showRecipesHomeActivity(caller, false);
		RecipesHomeActivity home = app.openStarted(RecipesHomeActivity.class);
		View publishButton = ((TopTitleView) home.findViewById(R.id.top_title_view)).getRightButton();
		assertEquals(View.VISIBLE, publishButton.getVisibility());
		publishButton.performClick();
		RecipesPublishNewActivity publish = app.openStarted(RecipesPublishNewActivity.class);
		View send = ((TopTitleView) publish.findViewById(R.id.top_title_view)).getRightButton();

		// An empty form is refused with a tip asking for a picture or some text.
		send.performClick();
		assertEquals("图片或文字，至少填一个", ShownTips.last());
		((EditText) publish.findViewById(R.id.item_edit_value)).setText("周二早餐：牛奶、鸡蛋饼");
		// Drains the looper so the text change has been handled before the photo row is used.
		shadowOf(Looper.getMainLooper()).idle();
		// a photo, then the screen recreated (a rotation): the recipe keeps it
		DataListView form = (DataListView) publish.findViewById(R.id.list_view);
		// Child 1 of the form is the photo row; its add cell opens the photo-source popup, and
		// action 0 leads to the camera request that takePhoto answers with a 400 x 400 photo.
		form.getChildAt(1).findViewById(R.id.grid_item_image_add).performClick();
		AppTestSupport.tapPopupAction(0);
		AppTestSupport.takePhoto(publish, 400);
		// The grid counts its photos plus the add cell, so one photo gives 2.
		waitFor("the photo", () -> ((DataGridView) form.getChildAt(1).findViewById(R.id.item_images)).getDataCount() == 2);
		publish = app.recreate(publish);
		// The send button belongs to the new instance, so it is looked up again after recreation.
		send = ((TopTitleView) publish.findViewById(R.id.top_title_view)).getRightButton();
		send.performClick();
		waitFor("the publish", publish::isFinishing);
		assertEquals("发布成功", ShownTips.last());
		assertEquals("周二早餐：牛奶、鸡蛋饼", recipes().get(0).get("messageContent"));
		// One stored picture: the grid's 2 included the add cell.
		assertEquals(1, ((List<?>) recipes().get(0).get("pic")).size());

		// Resuming the home reloads its list, which now holds the published recipe.
		app.backOn(home);
		waitFor("the new recipe", () -> list(home).getDataCount() == 1);
		assertEquals("周二早餐：牛奶、鸡蛋饼", list(home).getDataItem(0).getString("messageContent"));
	}
}
