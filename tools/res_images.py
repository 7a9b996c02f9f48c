# The images that the code opens by path: the logos and the title (GameState), the map backdrop, and
# the recommended games with their arrows (DialogPage).  All are blank placeholders.
from mkres import write, png

write('title.png', png(200, 60, (230, 200, 90)))
write('Logo_QQ.png', png(120, 60, (255, 150, 0)))
write('Logo_Cool.png', png(120, 60, (90, 160, 230)))
write('Map.png', png(240, 320, (240, 230, 140)))
for i in range(1, 6):
    write('r%d.png' % i, png(120, 60, (160, 160, 160)))
write('left.png', png(8, 12, (255, 255, 255)))
write('right.png', png(8, 12, (255, 255, 255)))
