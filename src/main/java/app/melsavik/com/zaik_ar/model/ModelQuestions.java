/*
 * Holds one question with its course, subcourse, subject and chapter, the question text, five
 * option texts, the correct answer, a solution, marking values, type, difficulty and status. All
 * eighteen fields are Strings, each with a getter and a setter that store and return it unchanged
 * and leave it null until set.
 */
package app.melsavik.com.zaik_ar.model;

public class ModelQuestions {

    private String id;
    private String course;
    private String subcourse;
    private String subject;
    private String chapter;
    private String question;
    /**
     * The five options are separate fields, so for a question with fewer choices the unused ones
     * stay null unless set.
     */
    private String option_a;
    private String option_b;
    private String option_c;
    private String option_d;
    private String option_e;
    /**
     * correct is plain text, and this class does not check that it matches any of option_a to
     * option_e.
     */
    private String correct;
    private String solution;
    /**
     * marks and negative_marks are kept as text, so any scoring has to parse them, and parsing a
     * null or non-numeric value throws.
     */
    private String marks;
    private String negative_marks;
    /**
     * question_type, difficulty and status accept any text; no set of allowed values is enforced
     * here.
     */
    private String question_type;
    private String difficulty;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getSubcourse() {
        return subcourse;
    }

    public void setSubcourse(String subcourse) {
        this.subcourse = subcourse;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOption_a() {
        return option_a;
    }

    public void setOption_a(String option_a) {
        this.option_a = option_a;
    }

    public String getOption_b() {
        return option_b;
    }

    public void setOption_b(String option_b) {
        this.option_b = option_b;
    }

    public String getOption_c() {
        return option_c;
    }

    public void setOption_c(String option_c) {
        this.option_c = option_c;
    }

    public String getOption_d() {
        return option_d;
    }

    public void setOption_d(String option_d) {
        this.option_d = option_d;
    }

    public String getOption_e() {
        return option_e;
    }

    public void setOption_e(String option_e) {
        this.option_e = option_e;
    }

    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getMarks() {
        return marks;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public String getNegative_marks() {
        return negative_marks;
    }

    public void setNegative_marks(String negative_marks) {
        this.negative_marks = negative_marks;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
