package com.fentavik.activity;

/**
 * Detail page of an expert whose type is not 1 (search opens it by name); it is the expert page.
 */
public class AskExpertDetailActivity extends ExpertDetailActivity {
}
