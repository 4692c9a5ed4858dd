/*
 * Provides the editor for a single response parser, built from an inflated layout. onFinishInflate
 * finds the child editors and attaches the hint, line-count, pick, enable and delete listeners,
 * each of which is given this view. getEditorsValues copies the editor text, the switch and
 * checkbox states, and the ids of the picked adapter items into responseParserListItem.
 * updateFieldVisibility shows or hides editors according to the picked data type id,
 * updateParserTitle relabels the checkbox from the name, and updateEditorsEnabled makes the
 * editors follow the checkbox. onFinishInflate must run before the other methods, because they use
 * the view fields it sets.
 */
package ru.lanlaren.acontactnext.webservices.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callutil.QueryBuilder;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.robertlevonyan.views.expandable.Expandable;

import app.cis.description.CheckChangeListener;

import ru.lanlaren.acontactnext.ui.AGTextInputLayout;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserListItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceDataItem;
import ru.lanlaren.acontactnext.webservices.model.WSSpanDataItem;
import ru.lanlaren.whosenumber.R;

import app.webservice.EditorKeyboardListener;

import app.webparser.HintOnClickListener;
import app.webparser.LineCountWatcher;
import app.webparser.ParserItemClickListener;
import app.webparser.DeleteParserClickListener;
import app.webparser.NameHintClickListener;
import app.webparser.ConnectorHintClickListener;
import app.webparser.EmptyValueHintClickListener;
import app.webparser.DefaultValueHintClickListener;
import app.webparser.PrefixHintClickListener;
import app.webparser.AnswerPartsSeparatorEndIconListener;
import app.webparser.AnswerPostfixEndIconListener;

public class WSResponseParserView extends LinearLayout {

    /**
     * Zero, the same value the int position fields hold before anything assigns them.
     */
    public static final int DEFAULT_POSITION = 0;

    /**
     * Row index into the data item picker's adapter, used by getEditorsValues to pick the stored
     * id.
     */
    public int dataItemPosition;
    /**
     * Row index into the data type picker's adapter, used by both getEditorsValues and
     * updateFieldVisibility.
     */
    public int dataTypePosition;
    public int regexLineCount;
    /**
     * Row index into the processing method picker's adapter, used by getEditorsValues.
     */
    public int processingMethodPosition;
    /**
     * Target that getEditorsValues writes into; while it is null, getEditorsValues returns without
     * reading any editor.
     */
    public WSObjectResponseParserListItem   responseParserListItem;
    public int emptyRegexLineCount;
    public EditorKeyboardListener           editorListener;
    public AGTextInputLayout                nameLayout;
    public AGTextInputLayout                dataItemIdLayout;
    public AGTextInputLayout                connectorLayout;
    public AGTextInputLayout                processingMethodLayout;
    public AGTextInputLayout                defaultValueLayout;
    public AGTextInputLayout                regexLayout;
    public AGTextInputLayout                emptyRegexLayout;
    public AGTextInputLayout                answerPrefixLayout;
    public AGTextInputLayout                answerPartsSeparatorLayout;
    public AGTextInputLayout                answerPostfixLayout;
    public AGTextInputLayout                dataTypeLayout;
    public SwitchMaterial                   endParsingSwitch;
    public ArrayAdapter                     processingMethodAdapter;
    public ArrayAdapter                     dataTypeAdapter;

    public ArrayAdapter                     dataItemAdapter;
    public CheckBox                         enableParserCheckBox;
    public Expandable                       expandableSection;
    public ImageView                        sectionActionIcon;

    public WSResponseParserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three picker ids come from each adapter's item at the stored position, not from the text
     * shown in the picker, so the stored position alone decides which id is saved.
     */
    public void getEditorsValues(){

        if(responseParserListItem == null){
            return;
        }

        WSResponceDataItem dataItem = (WSResponceDataItem) ((AutoCompleteTextView)dataItemIdLayout.getEditText())
                .getAdapter().getItem(dataItemPosition);
        // Here and for the processing method below, a null item at the stored position falls back
        // to id 1.
        if(dataItem != null) {
            responseParserListItem.setDataItemId(dataItem.getMethodId());
        }
        else{
            responseParserListItem
                    .setDataItemId(1);
        }

        WSSpanDataItem processingMethodItem = (WSSpanDataItem) ((AutoCompleteTextView)processingMethodLayout.getEditText())
                .getAdapter().getItem(processingMethodPosition);
        if(processingMethodItem != null) {
            responseParserListItem.setProcessingMethodId(processingMethodItem
                    .getMethodId());
        }
        else{
            responseParserListItem
                    .setProcessingMethodId(1);
        }

        WSSpanDataItem dataTypeItem = (WSSpanDataItem)((AutoCompleteTextView)dataTypeLayout.getEditText())
                .getAdapter().getItem(dataTypePosition);
        // With no item, the type is inferred from the regex editor: empty text gives 1 and any
        // text gives 2, so a regex of "abc" saves type 2.
        if(dataTypeItem != null){
            responseParserListItem.setDataType(dataTypeItem.getMethodId());
        }
        else{
            responseParserListItem
                    .setDataType(TextUtils.isEmpty(regexLayout.getEditText().getText().toString()) ? 1 : 2);
        }

        // Each text editor is copied with toString, so a blank editor stores an empty string, not
        // null.
        responseParserListItem
                .setName(nameLayout.getEditText().getText().toString());

        responseParserListItem
                .setConnector(connectorLayout.getEditText().getText().toString());

        responseParserListItem
                .setDefaultValue(defaultValueLayout.getEditText().getText().toString());

        // The end-parsing switch and the enable checkbox are stored as their checked states.
        responseParserListItem
                .setEndParsingIfFound(endParsingSwitch.isChecked());

        responseParserListItem
                .setEnableParser(enableParserCheckBox.isChecked());

        responseParserListItem
                .setRegex(regexLayout.getEditText().getText().toString());

        responseParserListItem
                .setEmptyRegex(emptyRegexLayout.getEditText().getText().toString());

        responseParserListItem
                .setAnswerPrefix(answerPrefixLayout.getEditText().getText().toString());

        responseParserListItem
                .setAnswerPartsSeparator(answerPartsSeparatorLayout.getEditText().getText().toString());

        responseParserListItem
                .setAnswerPostfix(answerPostfixLayout.getEditText().getText().toString());

    }

    public AGTextInputLayout getName(){
        return nameLayout;
    }

    public WSObjectResponseParserListItem getResponseParserListItem(){
        return responseParserListItem;
    }

    /**
     * Only the regex, processing method, empty regex, default value, prefix, separator and postfix
     * editors change here; the name, data item, connector and data type editors and the
     * end-parsing switch keep their visibility.
     */
    public final void updateFieldVisibility(){
        WSSpanDataItem dataTypeItem = (WSSpanDataItem) ((AutoCompleteTextView)dataTypeLayout.getEditText())
                .getAdapter().getItem(dataTypePosition);

        // Type 1 hides the regex-related editors and leaves only the answer prefix and postfix
        // visible.
        if(dataTypeItem.getMethodId() == 1){
            regexLayout.setVisibility(View.GONE);
            processingMethodLayout.setVisibility(View.GONE);
            emptyRegexLayout.setVisibility(View.GONE);
            defaultValueLayout.setVisibility(View.GONE);
            answerPrefixLayout.setVisibility(View.VISIBLE);
            answerPartsSeparatorLayout.setVisibility(View.GONE);
            answerPostfixLayout.setVisibility(View.VISIBLE);
        }
        else if(dataTypeItem.getMethodId() == 2){
            regexLayout.setHint(getContext().getText(R.string.cis_regex_expression_title));
            regexLayout.setVisibility(View.VISIBLE);
            processingMethodLayout.setVisibility(View.VISIBLE);
            emptyRegexLayout.setVisibility(View.VISIBLE);
            defaultValueLayout.setVisibility(View.VISIBLE);
            answerPrefixLayout.setVisibility(View.VISIBLE);
            answerPartsSeparatorLayout.setVisibility(View.VISIBLE);
            answerPostfixLayout.setVisibility(View.VISIBLE);
        }
        else if(dataTypeItem.getMethodId() == 3){
            regexLayout.setHint(getContext().getText(R.string.cis_json_template_title));
            regexLayout.setVisibility(View.VISIBLE);
            processingMethodLayout.setVisibility(View.GONE);
            emptyRegexLayout.setVisibility(View.GONE);
            defaultValueLayout.setVisibility(View.GONE);
            answerPrefixLayout.setVisibility(View.GONE);
            answerPartsSeparatorLayout.setVisibility(View.GONE);
            answerPostfixLayout.setVisibility(View.GONE);
        }

        // Runs for every id, including ids that match no branch and leave visibility unchanged, so
        // the expandable section refreshes its height against whichever editors are now visible.
        expandableSection.refreshHeight();
    }

    /**
     * Labels the enable checkbox with the typed name, or with the response_parser string when
     * QueryBuilder.isEmpty reports the name field empty.
     */
    public final void updateParserTitle() {

        if(QueryBuilder.isEmpty(nameLayout)){
            enableParserCheckBox.setText(R.string.response_parser);
        }
        else{
            enableParserCheckBox.setText(nameLayout.getEditText().getText().toString());
        }
    }
    /**
     * Enables or disables all twelve editors to match the enable checkbox. The checkbox itself and
     * the delete icon are never disabled here, so a disabled parser can still be switched back on
     * or removed.
     */
    public final void updateEditorsEnabled(){
        final boolean enabled;

        enabled = enableParserCheckBox.isChecked();

        nameLayout.setEnabled(enabled);
        dataItemIdLayout.setEnabled(enabled);
        connectorLayout.setEnabled(enabled);
        endParsingSwitch.setEnabled(enabled);
        dataTypeLayout.setEnabled(enabled);
        regexLayout.setEnabled(enabled);
        processingMethodLayout.setEnabled(enabled);
        emptyRegexLayout.setEnabled(enabled);
        defaultValueLayout.setEnabled(enabled);
        answerPrefixLayout.setEnabled(enabled);
        answerPartsSeparatorLayout.setEnabled(enabled);
        answerPostfixLayout.setEnabled(enabled);
    }
    /**
     * Runs once the layout's children exist, so findViewById can resolve them; until then every
     * view field is null and the methods that touch editors would fail.
     */
    @Override
    public final void onFinishInflate() {

        // The super call comes first, as Android expects of onFinishInflate overrides.
        super.onFinishInflate();

        LinearLayout    editorsLayout;

        expandableSection = findViewById(R.id.expandable);
        enableParserCheckBox = findViewById(R.id.enableParser);
        nameLayout = findViewById(R.id.name);
        dataItemIdLayout = findViewById(R.id.dataItemId);
        connectorLayout = findViewById(R.id.connector);
        endParsingSwitch = findViewById(R.id.endparsing);
        dataTypeLayout = findViewById(R.id.dataType);
        regexLayout = findViewById(R.id.regex);
        processingMethodLayout = findViewById(R.id.processingMethodId);
        emptyRegexLayout = findViewById(R.id.emptyRegex);
        defaultValueLayout = findViewById(R.id.defaultValue);
        answerPrefixLayout = findViewById(R.id.answerPrefix);
        answerPartsSeparatorLayout = findViewById(R.id.answerPartsSeparator);
        answerPostfixLayout = findViewById(R.id.answerPostfix);
        editorsLayout = findViewById(R.id.editorsLayout);
        sectionActionIcon = findViewById(R.id.sectionAction);

        // The name, empty regex and regex editors each get a LineCountWatcher bound to this view,
        // tagged 1, 2 and 0 respectively.
        nameLayout.getEditText().addTextChangedListener(new LineCountWatcher(
                this, 1));

        // Each end icon gets its own hint or action listener, and every listener is given this
        // view.
        nameLayout.setEndIconOnClickListener(new NameHintClickListener(this));

        connectorLayout.setEndIconOnClickListener(new ConnectorHintClickListener(this));

        emptyRegexLayout.setEndIconOnClickListener(new EmptyValueHintClickListener(this));

        emptyRegexLayout.getEditText().addTextChangedListener(new LineCountWatcher(
                this, 2));

        defaultValueLayout.setEndIconOnClickListener(new DefaultValueHintClickListener(this));

        answerPrefixLayout.setEndIconOnClickListener(new PrefixHintClickListener(this));

        answerPartsSeparatorLayout.setEndIconOnClickListener(new AnswerPartsSeparatorEndIconListener(this));

        answerPostfixLayout.setEndIconOnClickListener(new AnswerPostfixEndIconListener(this));

        regexLayout.setEndIconOnClickListener(new HintOnClickListener(this));

        regexLayout.getEditText().addTextChangedListener(new LineCountWatcher(
                this, 0));

        // Toggling the checkbox goes to CheckChangeListener with tag 3 and this view.
        enableParserCheckBox.setOnCheckedChangeListener(new CheckChangeListener(3, this));

        ((AutoCompleteTextView)dataItemIdLayout.getEditText()).setOnItemClickListener(new ParserItemClickListener(this, 0));
        ((AutoCompleteTextView)processingMethodLayout.getEditText()).setOnItemClickListener(new ParserItemClickListener(this, 1));
        ((AutoCompleteTextView)dataTypeLayout.getEditText()).setOnItemClickListener(new ParserItemClickListener(this, 2));

        // The three pickers above share ParserItemClickListener, tagged 0 for data item, 1 for
        // processing method and 2 for data type; the delete icon gets DeleteParserClickListener.
        sectionActionIcon.setOnClickListener(new DeleteParserClickListener(this));
    }
}
