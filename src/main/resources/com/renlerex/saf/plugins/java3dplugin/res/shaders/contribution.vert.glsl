// One point per component (GPUCulling): the vertex is the component's texel, the colour holds the
// world centre and the normal the half extents of its bounding box. The texel gets the area of the
// box on screen, 0 when it is out of view, as a 24-bit integer in the red, green and blue bytes;
// the whole view port counts 2^23.
uniform mat4 matrix;
uniform float viewPortWidth;
uniform float viewPortHeight;
uniform vec3 cameraPos;
uniform vec3 cameraDir;
uniform vec3 cameraLeft;
uniform vec3 cameraRight;
uniform vec3 cameraUp;
uniform vec3 cameraDown;
uniform bool isOrtho;

varying vec4 value;

void main()
{
    gl_Position = gl_ModelViewProjectionMatrix * gl_Vertex;

    vec3 center = gl_Color.xyz;
    vec3 extents = gl_Normal;
    float radius = length(extents);
    vec3 d = center - cameraPos;

    float size = 0.0;
    bool outside = dot(d, cameraDir) < -radius;
    if (!isOrtho)
    {
        outside = outside || dot(d, cameraLeft) > radius || dot(d, cameraRight) > radius
            || dot(d, cameraUp) > radius || dot(d, cameraDown) > radius;
    }
    if (!outside)
    {
        vec2 lower = vec2(1.0);
        vec2 upper = vec2(-1.0);
        bool behind = false;
        for (int i = 0; i < 8; i++)
        {
            vec3 corner = center + extents * vec3(mod(float(i), 2.0) * 2.0 - 1.0,
                mod(floor(float(i) / 2.0), 2.0) * 2.0 - 1.0, floor(float(i) / 4.0) * 2.0 - 1.0);
            vec4 p = matrix * vec4(corner, 1.0);
            if (p.w <= 0.0)
            {
                behind = true;
            }
            else
            {
                lower = min(lower, p.xy / p.w);
                upper = max(upper, p.xy / p.w);
            }
        }
        if (behind)
        {
            lower = vec2(-1.0);
            upper = vec2(1.0);
        }
        vec2 extent = clamp(upper, -1.0, 1.0) - clamp(lower, -1.0, 1.0);
        size = floor(max(extent.x, 0.0) * max(extent.y, 0.0) * 0.25 * viewPortWidth * viewPortHeight * 8388608.0);
    }

    float red = mod(size, 256.0);
    float green = mod(floor(size / 256.0), 256.0);
    float blue = min(floor(size / 65536.0), 255.0);
    value = vec4(red, green, blue, 0.0) / 255.0;
}
