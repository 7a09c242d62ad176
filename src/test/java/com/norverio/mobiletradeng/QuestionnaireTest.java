/*
 * Fills in a questionnaire end to end. Picking a template creates a type-5 Schet row for the
 * outlet, with the template's DocNumber as OrderNum. The document's questions tab lists the
 * template's questions, and the answers screen stores the chosen answer in Schet_Answers. Closing
 * the document from its main tab saves the comment with DocState 0 and finishes it.
 */
package com.norverio.mobiletradeng;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.norverio.mobiletradeng.Seed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The outlet's PriceTypeID is 0, and the new document takes P1, the only price type seeded.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {
    @Test
    public void questionnaireFromTemplateAnsweredCommentedAndClosed() {
        row("Const", "_id", "ScreenType", "Value", "Телефон");
        row("Project_PriceType", "_id", "P1", "Name", "Роздріб");
        row("TorgTochkiKontragenta", "_id", "TT1", "Adress", "Львів, Ринок 5", "PriceTypeID", "0");
        row("QuestionnaireTemplates", "Name", "Вітрина", "DocNumber", "A1");
        row("QuestionnaireTemplate_Questions", "QuestionnaireTemplateDocNumber", "A1", "QuestionID", "Q1", "QuestionName", "Є холодильник?");
        row("QuestionnaireTemplate_Questions", "QuestionnaireTemplateDocNumber", "A1", "QuestionID", "Q2", "QuestionName", "Є плакат?");
        row("QuestionnaireTemplate_Answers", "QuestionID", "Q2", "AnswerID", "Y", "AnswerName", "Так");
        row("QuestionnaireTemplate_Answers", "QuestionID", "Q2", "AnswerID", "N", "AnswerName", "Ні");
        row("QuestionnaireTemplate_Answers", "QuestionID", "Q1", "AnswerID", "Y1", "AnswerName", "Так, власний");

        // started directly: the outlet menu offers it only behind the corporate licence check
        QuestionnaireTemplates templates = Robolectric.buildActivity(QuestionnaireTemplates.class, new Intent()
                .putExtra("id_TT", "TT1").putExtra("FromDoc", false).putExtra("ID_Pocket", 0)).setup().get();
        assertEquals("Вітрина", texts(templates, R.id.text4).get(0));
        tap(templates, 0);

        DocDataQuestionnaire doc = next(templates, DocDataQuestionnaire.class);
        String id = String.valueOf(doc.getIntent().getIntExtra("Id_Doc", 0));
        assertEquals("5|TT1|A1|P1", firstRow("select DocType, KontragentID, OrderNum, PriceTypeID from Schet where _id=?", id));
        assertEquals("[Основні, Запитання]", Tabs.labels(doc.getTabHost()).toString());
        // The document opens with the questions tab, index 1, already current.
        assertEquals(1, doc.getTabHost().getCurrentTab());

        DocDataSelected_Questionnaire questions = Robolectric.buildActivity(DocDataSelected_Questionnaire.class, Tabs.intent(doc.getTabHost(), 1)).setup().get();
        assertEquals(2, questions.getListAdapter().getCount());
        assertEquals("Є плакат?", texts(questions, R.id.text1).get(1));
        // Q2 has two answers and the tap on the second picks N; the answers screen finishes, and
        // back() hands its result to the questions list, which then shows the answer's name.
        tap(questions, 1);
        Answers answers = next(questions, Answers.class);
        assertEquals(2, answers.getListAdapter().getCount());
        tap(answers, 1);
        assertTrue(answers.isFinishing());
        back(questions, answers);
        assertEquals("N|Ні", firstRow("select AnswerID, AnswerName from Schet_Answers where SchetID=? and QuestionID='Q2'", id));
        assertEquals("Ні", texts(questions, R.id.text2).get(1));
        // The outlet field starts with the address and a newline, with more text after it.
        assertTrue(((EditText) questions.findViewById(R.id.TT_NAME)).getText().toString().startsWith("Львів, Ринок 5\n"));

        ((EditText) doc.findViewById(R.id.CommentEditText)).setText("Плакат зняли");
        tap(doc, "Закрити документ");
        assertTrue(doc.isFinishing());
        assertEquals("0|Плакат зняли", firstRow("select DocState, Comment from Schet where _id=?", id));
    }
}
