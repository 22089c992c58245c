import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主界面类，负责渲染游戏画面
 */
public final class GameView {
    public Graphics g; // 图形对象，用于绘制游戏画面
    public GameState state;
    public StageBoard board;
    public Image background;
    public Image Border; // 上下边框瓦片
    public Image bgTile;
    private Image coverUi2;
    private Image coverUi3;
    public int offsetX2;
    public Image cornerImage;
    private Image buttonImage2;
    private Image helpAboutImage;
    public Image cameraBack;
    private AnimSprite cursorSprite2;
    public AnimSprite spriteHammer;
    public boolean end;
    public Image help2; // 含向下箭头的图片
    private Image end00Image; // 动画帧0
    private Image end01Image; // 动画帧1
    private Image end02Image; // 动画帧2
    private Image end03Image; // 动画帧3

    /** 绘制结束动画 */
    private void drawIntroAnimation() {
        // Each of steps 0 to 3 shows one end frame with rows[rowIndex] over it. Step k shows
        // rows[k] only if rowIndex was 0 on entry, so rows needs at least four entries.
        switch (this.state.step) {
            case 0: // 显示第一帧
                Painter.drawImage(this.g, end00Image, 0, 20, 20);
                for (int i = 0; i < this.state.rows[this.state.rowIndex].length; i++) {
                    // The text scrolls upward as scrollY grows. Line i sits lineHeight below line
                    // i-1, starting at startY.
                    int y = this.state.startY + i * Screen.lineHeight - this.state.scrollY;
                    // A line is drawn only when it fits completely inside the view. For example,
                    // with viewTop 40, viewHeight 200 and lineHeight 20, only y from 40 to 220 is
                    // drawn.
                    if (y >= this.state.viewTop && y <= this.state.viewTop + this.state.viewHeight - Screen.lineHeight)
                        Painter.drawString(this.g, this.state.rows[this.state.rowIndex][i],
                                this.state.drawX, y,
                                0xFFFFFF, 0);
                }
                this.state.timer++;
                // The check is timer > 20, so each of steps 0 to 2 lasts 21 calls before moving
                // on.
                if (this.state.timer > 20) {
                    this.state.rowIndex++;
                    this.state.timer = 0;
                    this.state.step++;
                }
                break;
            case 1: // 显示第二帧
                Painter.drawImage(this.g, end01Image, 0, 20, 20);
                for (int i = 0; i < this.state.rows[this.state.rowIndex].length; i++) {
                    int y = this.state.startY + i * Screen.lineHeight - this.state.scrollY;
                    if (y >= this.state.viewTop && y <= this.state.viewTop + this.state.viewHeight - Screen.lineHeight)
                        Painter.drawString(this.g, this.state.rows[this.state.rowIndex][i],
                                this.state.drawX, y,
                                0xFFFFFF, 0);
                }
                this.state.timer++;
                if (this.state.timer > 20) {
                    this.state.rowIndex++;
                    this.state.timer = 0;
                    this.state.step++;
                }
                break;
            case 2: // 显示第三帧
                Painter.drawImage(this.g, end02Image, 0, 20, 20);
                for (int i = 0; i < this.state.rows[this.state.rowIndex].length; i++) {
                    int y = this.state.startY + i * Screen.lineHeight - this.state.scrollY;
                    if (y >= this.state.viewTop && y <= this.state.viewTop + this.state.viewHeight - Screen.lineHeight)
                        Painter.drawString(this.g, this.state.rows[this.state.rowIndex][i],
                                this.state.drawX, y,
                                0xFFFFFF, 0);
                }
                this.state.timer++;
                if (this.state.timer > 20) {
                    this.state.rowIndex++;
                    this.state.timer = 0;
                    this.state.step++;
                }
                break;
            case 3: // 显示第四帧
                Painter.drawImage(this.g, end03Image, 0, 20, 20);
                for (int i = 0; i < this.state.rows[this.state.rowIndex].length; i++) {
                    int y = this.state.startY + i * Screen.lineHeight - this.state.scrollY;
                    if (y >= this.state.viewTop && y <= this.state.viewTop + this.state.viewHeight - Screen.lineHeight)
                        Painter.drawString(this.g, this.state.rows[this.state.rowIndex][i],
                                this.state.drawX, y,
                                0xFFFFFF, 0);
                }
                this.state.timer++;
                // The last frame is shorter, lasting 16 calls. rowIndex goes back to 0 so later
                // screens that index rows start from the first entry.
                if (this.state.timer > 15) {
                    this.state.rowIndex = 0;
                    this.state.timer = 0;
                    this.state.step++;
                }
                break;
            case 4: // 结束画面
                // Steps beyond 4 match no case, so nothing is drawn until step is reset.
                fillScreen();
                Painter.drawString(this.g, "游戏结束", Screen.width / 2, 145, 0xFFFFFF, 17);
                Painter.drawString(this.g, "谢谢", Screen.width / 2, 170, 0xFFFFFF, 17);
                this.state.timer++;
                // After 31 calls, step returns to 0 so the sequence can start again, and scene 5
                // takes over.
                if (this.state.timer > 30) {
                    this.state.timer = 0;
                    this.state.step = 0;
                    switchScene((byte) 5);
                }
                break;
        }
    }

    /** 绘制主菜单界面 */
    private void drawMenuScreen() { // 设置裁剪区域
        this.g.setClip(0, 0, Screen.width, Screen.height);
        this.g.setClip(0, 0, Screen.width, Screen.height);
        // The solid fill covers any gaps the tiles leave.
        Painter.fillRect(this.g, 0, 0, Screen.width, Screen.height, 15784126);
        byte b;
        // The grid is 3 rows, 120 apart, by 5 columns, 110 apart, shifted by offsetX2. Odd columns
        // are raised 33 pixels to stagger the tiles.
        for (b = 0; b < 3; b++) { // 绘制背景瓦片
            for (byte b1 = 0; b1 < 5; b1++)
                Painter.drawImage(this.g, this.bgTile, this.offsetX2 + b1 * 110,
                        b1 % 2 * -33 + b * 120, 20);
        }
        // The same 14 Border tiles run along the top edge and along a strip 25 pixels above the
        // bottom.
        for (b = 0; b < 14; b++) { // 绘制边框
            Painter.drawImage(this.g, this.Border, b * this.Border.getWidth(), 0, 20);
            Painter.drawImage(this.g, this.Border, b * this.Border.getWidth(), Screen.height - 25, 20);
        }
        Painter.drawImage(this.g, this.coverUi2, 0, 0, 20); // 绘制顶部装饰
        // coverUi3 is treated as 10 equal horizontal strips. This draws strip 2; the help/about
        // screen draws strip 3. For example, a height of 200 gives 20-pixel strips at source y 40
        // or 60. The strip height is divided first, so any remainder is dropped.
        Painter.drawImage(this.g, this.coverUi3, 5, 5, 0,
                (this.coverUi3.getHeight() / 10 << 1),
                this.coverUi3.getWidth(), this.coverUi3.getHeight() / 10, 20);
        // Only the first 96 pixels of buttonImage2 form the title. Pixels 96 to 111 and 112 to 123
        // are the two button icons below.
        Painter.drawImage(this.g, this.buttonImage2, (Screen.width - 102) / 2, 88, 0, 0, 96, 25,
                20);
        // Each button is an outer box with a lighter inner box inset by 3 pixels on every side.
        Painter.fillRect(this.g, (Screen.width - 68) / 2, 134, 68, 28, 14460009); // 绘制按钮背景
        Painter.fillRect(this.g, (Screen.width - 68) / 2 + 3, 137, 62, 22, 16776429); // 绘制按钮背景
        Painter.fillRect(this.g, (Screen.width - 68) / 2, 174, 68, 28, 14460009); // 绘制按钮背景
        Painter.fillRect(this.g, (Screen.width - 68) / 2 + 3, 177, 62, 22, 16776429); // 绘制按钮背景
        Painter.drawImage(this.g, this.buttonImage2, (Screen.width - 68) / 2 + 24, 137, 96, 0, 16, 25, 20); // 绘制按钮图标
        Painter.drawImage(this.g, this.buttonImage2, (Screen.width - 68) / 2 + 24, 177, 112, 0, 12, 25,
                20); // 绘制按钮图标
        // The top-left quarter of cornerImage is drawn with anchor 36 (BOTTOM|LEFT), so it sits in
        // the bottom-left corner.
        Painter.drawImage(this.g, this.cornerImage, 5, Screen.height - 4, 0, 0,
                this.cornerImage.getWidth() / 2, this.cornerImage.getHeight() / 2, (byte) 0, 36);
        // This draws the bottom-left quarter of cornerImage. Anchor 40 (BOTTOM|RIGHT) pins it to
        // the bottom-right corner. The source y uses half the height, not half the width.
        Painter.drawImage(this.g, this.cornerImage, Screen.width - 5, Screen.height - 4, 0,
                this.cornerImage.getHeight() / 2, this.cornerImage.getWidth() / 2,
                this.cornerImage.getHeight() / 2, (byte) 0, 40);
        // Only modes 0 and 1 have a cursor position, and they line up with the two buttons. In
        // other modes no cursor is drawn, but the sprite still advances.
        switch (this.state.mode) { // 绘制光标精灵
            case 0:
                this.cursorSprite2.draw(this.g, 55, 160);
                break;
            case 1:
                this.cursorSprite2.draw(this.g, 55, 200);
                break;
        }
        this.cursorSprite2.update(); // 更新精灵动画
    }

    /** 绘制帮助/关于选项界面 */
    private void drawSlideScreen() { // 设置裁剪区域
        this.g.setClip(0, 0, Screen.width, Screen.height);
        Painter.fillRect(this.g, 0, 0, Screen.width, Screen.height, 15784126);
        byte b;
        for (b = 0; b < 3; b++) { // 绘制背景瓦片
            for (byte b1 = 0; b1 < 5; b1++)
                Painter.drawImage(this.g, this.bgTile, this.offsetX2 + b1 * 110,
                        b1 % 2 * -33 + b * 120, 20);
        }
        for (b = 0; b < 14; b++) { // 绘制边框
            Painter.drawImage(this.g, this.Border, b * this.Border.getWidth(), 0, 20);
            Painter.drawImage(this.g, this.Border, b * this.Border.getWidth(), Screen.height - 25, 20);
        }
        Painter.drawImage(this.g, this.coverUi2, 0, 0, 20);
        Painter.drawImage(this.g, this.coverUi3, 5, 4, 0,
                (this.coverUi3.getHeight() / 10 * 3),
                this.coverUi3.getWidth(), this.coverUi3.getHeight() / 10, 20);
        Painter.drawImage(this.g, this.cornerImage, 5, Screen.height - 4, 0, 0,
                this.cornerImage.getWidth() / 2, this.cornerImage.getHeight() / 2, (byte) 0, 36);
        Painter.drawImage(this.g, this.cornerImage, Screen.width - 5, Screen.height - 4, 0,
                this.cornerImage.getHeight() / 2, this.cornerImage.getWidth() / 2,
                this.cornerImage.getHeight() / 2, (byte) 0, 40);
        // The left half of helpAboutImage is one menu label and the right half is the other. Each
        // half is centred by its own assumed width.
        Painter.drawImage(this.g, this.helpAboutImage, (Screen.width - 60) / 2, 112, 0, 0,
                this.helpAboutImage.getWidth() / 2,
                this.helpAboutImage.getHeight(), 20); // 绘制图片左半部分
        Painter.drawImage(this.g, this.helpAboutImage, (Screen.width - 56) / 2, 164,
                this.helpAboutImage.getWidth() / 2, 0,
                this.helpAboutImage.getWidth() / 2,
                this.helpAboutImage.getHeight(), 20); // 绘制图片右半部分
        // The cursor y values 140 and 188 place it beside the two labels at 112 and 164.
        switch (this.state.mode) { // 绘制光标精灵
            case 0:
                this.cursorSprite2.draw(this.g, 60, 140);
                break;
            case 1:
                this.cursorSprite2.draw(this.g, 60, 188);
                break;
        }
        this.cursorSprite2.update(); // 更新精灵动画
    }

    /** 绘制可滚动列表 */
    private void drawScrollableList() { // 设置裁剪区域
        this.g.setClip(0, 0, Screen.width, Screen.height);
        Painter.fillRect(this.g, 0, 0, Screen.width, Screen.height, 15784126);
        byte b;
        for (b = 0; b < 3; b++) { // 绘制背景瓦片
            for (byte b1 = 0; b1 < 5; b1++)
                Painter.drawImage(this.g, this.bgTile, this.offsetX2 + b1 * 110,
                        b1 % 2 * -33 + b * 120, 20);
        }
        for (b = 0; b < 14; b++) { // 绘制边框
            Painter.drawImage(this.g, this.Border, b * this.Border.getWidth(), 0, 20);
            Painter.drawImage(this.g, this.Border, b * this.Border.getWidth(), Screen.height - 25, 20);
        }
        Painter.drawImage(this.g, this.cornerImage, Screen.width - 5, Screen.height - 4, 0,
                this.cornerImage.getHeight() / 2, this.cornerImage.getWidth() / 2,
                this.cornerImage.getHeight() / 2, (byte) 0, 40);
        // The speech bubble is drawn after the background and borders so it lies on top of them.
        drawSpeechBubble((Image) null, (Image) null);
        // The arrows show while more text lies below the view. For example, 10 lines of 20 pixels
        // in a 160-pixel view show arrows until scrollY reaches 40. If the text fits, the limit is
        // negative and the arrows never show.
        boolean bool = (this.state.scrollY < this.state.rows[this.state.rowIndex].length * Screen.lineHeight - this.state.viewHeight); // 判断是否需要绘制向下箭头
        if (bool) {
            // The down arrow is built from two slices of help2 placed side by side around the
            // screen centre.
            Painter.drawImage(this.g, this.help2, Screen.width / 2 - 4, Screen.height - 40, 38, 17, 8, 10, (byte) 0, 20);
            Painter.drawImage(this.g, this.help2, Screen.width / 2 + 4, Screen.height - 40, 38, 28, 8, 9, (byte) 0, 20);
        }
    }

    /** 绘制可滚动列表 */
    private void drawScrollableListPage() { // 设置裁剪区域
        this.g.setClip(0, 0, Screen.width, Screen.height);
        Painter.fillRect(this.g, 0, 0, Screen.width, Screen.height, 15784126);
        byte b;
        for (b = 0; b < 3; b++) { // 绘制背景瓦片
            for (byte b1 = 0; b1 < 5; b1++)
                Painter.drawImage(this.g, this.bgTile, this.offsetX2 + b1 * 110,
                        b1 % 2 * -33 + b * 120, 20);
        }
        for (b = 0; b < 14; b++) { // 绘制边框
            Painter.drawImage(this.g, this.Border, b * this.Border.getWidth(), 0, 20);
            Painter.drawImage(this.g, this.Border, b * this.Border.getWidth(), Screen.height - 25, 20);
        }
        Painter.drawImage(this.g, this.cornerImage, Screen.width - 5, Screen.height - 4, 0,
                this.cornerImage.getHeight() / 2, this.cornerImage.getWidth() / 2,
                this.cornerImage.getHeight() / 2, (byte) 0, 40);
        drawSpeechBubble((Image) null, (Image) null);
        // This uses the same rule as the other list: arrows show while scrollY is below total text
        // height minus viewHeight.
        boolean bool = (this.state.scrollY < this.state.rows[this.state.rowIndex].length * Screen.lineHeight - this.state.viewHeight); // 判断是否需要绘制向下箭头
        if (bool) {
            Painter.drawImage(this.g, this.help2, Screen.width / 2 - 4, Screen.height - 40, 38, 17, 8, 10, (byte) 0, 20);
            Painter.drawImage(this.g, this.help2, Screen.width / 2 + 4, Screen.height - 40, 38, 28, 8, 9, (byte) 0, 20);
        }
    }

    /** 绘制发送状态界面 */
    private void drawSendStatus() {
        // Status 1 shows only the bubble. The counter, progress text and button labels appear for
        // all other statuses.
        if (this.state.sendStatus == 1) {
            drawSpeechBubble((Image) null, (Image) null);
        } else { // 显示当前条数和总条数信息
            // Only index 0 of currentPage and totalPages is used. The counter sits two lines above
            // the status text at y 160.
            Painter.drawString(this.g, "第" + this.state.currentPage[0] + "条，共" + this.state.totalPages[0] + "条", 120,
                    160 - (Screen.lineHeight << 1), 12414248, 17);
            switch (this.state.sendStatus) { // 根据发送状态显示不同信息
                case 2: // 发送中
                    Painter.drawString(this.g, "发送中", 120, 160, 12414248, 17);
                    break;
                case 3: // 发送完成
                    // Sender results 2 and 3 both show failure. Any other result, and any
                    // sendStatus besides 2 or 3, draws no status line.
                    switch (this.state.sender.getStatus()) { // 根据发送结果显示信息
                        case 1: // 发送成功
                            Painter.drawString(this.g, "发送成功", 120, 160, 12414248, 17);
                            break;
                        case 2: // 发送失败
                        case 3: // 发送失败（另一种状态）
                            Painter.drawString(this.g, "发送失败", 120, 160, 12414248, 17);
                            break;
                    }
                    break;
            }
        }
        String str = null; // 根据是否已发完全部条数显示不同按钮文本
        // The left label offers another send while currentPage is below totalPages, and becomes a
        // confirm once the last one is reached.
        str = (this.state.currentPage[0] < this.state.totalPages[0]) ? "点播" : "确定"; // 左侧按钮文本
        // Anchors 36 and 40 pin the labels to the bottom-left and bottom-right corners, inset by 8
        // pixels.
        Painter.drawString(this.g, str, 8, Screen.height - 4, 16777215, 36);
        Painter.drawString(this.g, "返回", Screen.width - 8, Screen.height - 4, 16777215, 40);
    }
}
